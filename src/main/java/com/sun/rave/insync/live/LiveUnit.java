/*
 * Turns a page's DOM into a tree of MarkupLiveBeans and edits that DOM on behalf of the beans.
 * Each element that is a bean keeps that bean as DOM user data under BEAN_KEY. Because of this,
 * sync can rebuild the tree from the markup while reusing the bean objects of elements that
 * remain. The edit methods change the DOM between the model's writeLock and writeUnlock. When the
 * FacesModel releases its outermost lock, it saves the page and calls sync(true), which renames
 * and reparents the beans and tells the listeners.
 */
package com.sun.rave.insync.live;

import com.sun.beans2.live.LiveBean;
import com.sun.beans2.live.LiveContext;
import com.sun.beans2.live.LiveContextListener;
import com.sun.beans2.live.markup.MarkupLiveBean;
import com.sun.beans2.live.markup.MarkupPosition;
import com.sun.rave.css2.Css;
import com.sun.rave.insync.beans.BeansUnit;
import com.sun.rave.insync.faces.FacesBean;
import com.sun.rave.insync.faces.FacesPageUnit;
import com.sun.rave.insync.faces.MarkupBean;
import com.sun.rave.insync.markup.MarkupUnit;
import com.sun.rave.insync.models.FacesModel;

import java.awt.Point;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The live context of one managed bean. For a page, its beans come from the markup: JSF HTML
 * tags and the XHTML tags that com.sun.jsfcl.xhtml has a class for, nested as the elements nest.
 */
public class LiveUnit implements LiveContext {
    private static final String JSF_HTML = "http://java.sun.com/jsf/html"; // NOI18N
    private static final String XHTML = "http://www.w3.org/1999/xhtml"; // NOI18N
    private static final String BEAN_KEY = "liveBean"; // NOI18N

    private FacesModel model;
    private String name;
    private String scope;
    private BeansUnit beansUnit;
    private MarkupLiveBean root;
    private ArrayList listeners = new ArrayList();

    public LiveUnit(FacesModel model, String name, String scope) {
        this.model = model;
        this.name = name;
        this.scope = scope;
        MarkupUnit markup = model.getMarkupUnit();
        // With no markup, the root is built on a MarkupBean with a null element. For a page, the
        // first body element, if there is one, backs the root.
        MarkupBean body = null;
        if (markup != null) {
            beansUnit = new FacesPageUnit(markup);
            body = new MarkupBean((Element)markup.getDocument().getElementsByTagName("body").item(0)); // NOI18N
        } else {
            beansUnit = new BeansUnit();
        }
        // The unit itself serves as the root bean's instance.
        root = new MarkupLiveBean(this, body, this);
        // No listener can be registered yet, so this first build notifies nobody.
        sync(false);
    }

    public String getDisplayName() {
        return name;
    }

    public Object getContextData(String key) {
        // Only the key "scope" has a value; every other key gives null.
        return "scope".equals(key) ? scope : null; // NOI18N
    }

    public void addLiveContextListener(LiveContextListener l) {
        listeners.add(l);
    }

    public void removeLiveContextListener(LiveContextListener l) {
        listeners.remove(l);
    }

    public FacesModel getModel() {
        return model;
    }

    public BeansUnit getBeansUnit() {
        return beansUnit;
    }

    public MarkupLiveBean getRootBean() {
        return root;
    }

    /** The bean of a page element, or null when the element is no bean. */
    public static LiveBean getBean(Element element) {
        return (LiveBean)element.getUserData(BEAN_KEY);
    }

    /**
     * Rebuilds the beans from the markup, keeping the bean of each element that stays, and
     * tells the listeners when notify is set.
     */
    public void sync(boolean notify) {
        // On each sync the root is renamed to the context's name and left without a parent bean.
        root.place(name, null);
        Element body = root.getElement();
        if (body != null) {
            // Tagging the body lets getBean map it back to the root.
            body.setUserData(BEAN_KEY, root, null);
            // The ids are gathered from the whole document, so generated names never take an id
            // already present in the markup.
            syncChildren(body, root, collectIds(body));
        }
        if (!notify)
            return;
        // The listeners are copied to an array first, so a listener may add or remove listeners
        // from inside contextChanged.
        LiveContextListener[] ls = (LiveContextListener[])listeners.toArray(new LiveContextListener[listeners.size()]);
        for (int i = 0; i < ls.length; i++)
            ls[i].contextChanged(this);
    }

    /**
     * Elements that are not beans are passed over, but their children are still visited, so a bean
     * inside a plain element hangs from the nearest enclosing bean. A bean is named by its id
     * attribute, or else by its tag's local name plus the first free number, such as inputText1.
     * That generated name is not written to the markup.
     */
    private void syncChildren(Element parent, MarkupLiveBean parentBean, HashSet used) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element))
                continue;
            Element e = (Element)n;
            MarkupLiveBean bean = beanFor(e);
            if (bean != null) {
                String id = e.getAttribute("id"); // NOI18N
                bean.place(id.length() > 0 ? id : freeName(e.getLocalName(), used), parentBean);
                syncChildren(e, bean, used);
            } else {
                syncChildren(e, parentBean, used);
            }
        }
    }

    private MarkupLiveBean beanFor(Element e) {
        String ns = e.getNamespaceURI();
        // The namespace picks the package. A JSF HTML "commandButton" looks up
        // javax.faces.component.html.HtmlCommandButton, and an XHTML or namespace-less "div" looks
        // up com.sun.jsfcl.xhtml.Div. Any other namespace yields no bean.
        String prefix = JSF_HTML.equals(ns) ? "javax.faces.component.html.Html" // NOI18N
            : ns == null || XHTML.equals(ns) ? "com.sun.jsfcl.xhtml." : null; // NOI18N
        if (prefix == null)
            return null;
        // A bean cached on the element is reused, so the same element keeps the same bean and
        // instance across syncs.
        MarkupLiveBean bean = (MarkupLiveBean)e.getUserData(BEAN_KEY);
        if (bean == null) {
            String local = e.getLocalName();
            try {
                Class c = Class.forName(prefix + Character.toUpperCase(local.charAt(0)) + local.substring(1));
                // JSF HTML elements get a FacesBean and other elements a plain MarkupBean. The
                // component is a fresh instance made through the no-argument constructor.
                bean = new MarkupLiveBean(this, JSF_HTML.equals(ns) ? new FacesBean(e) : new MarkupBean(e), c.newInstance());
            } catch (Exception ex) {
                // No component class: a plain element
                return null;
            }
            // Only found classes are cached, so plain elements are looked up again on every sync.
            e.setUserData(BEAN_KEY, bean, null);
        }
        // The instance's writable String and Object properties follow the element's attributes
        PropertyDescriptor[] pds = bean.getBeanInfo().getPropertyDescriptors();
        for (int i = 0; i < pds.length; i++) {
            Method write = pds[i].getWriteMethod();
            Class type = pds[i].getPropertyType();
            // Only attributes present on the element are copied, always as strings. A property
            // whose attribute was removed keeps its last value.
            if (write != null && (type == String.class || type == Object.class) && e.hasAttribute(pds[i].getName())) {
                try {
                    write.invoke(bean.getInstance(), new Object[] { e.getAttribute(pds[i].getName()) });
                } catch (Exception ex) {
                    // A value the component refuses stays in the markup alone
                }
            }
        }
        return bean;
    }

    private static HashSet collectIds(Element top) {
        HashSet used = new HashSet();
        // The top element only supplies the document; every element of the whole document is
        // scanned.
        NodeList all = top.getOwnerDocument().getElementsByTagName("*"); // NOI18N
        for (int i = 0; i < all.getLength(); i++) {
            String id = ((Element)all.item(i)).getAttribute("id"); // NOI18N
            if (id.length() > 0)
                used.add(id);
        }
        return used;
    }

    /** The base with the first number that makes a name not yet used. */
    private static String freeName(String base, HashSet used) {
        // Counting starts at 1, and the chosen name is added to used. With base "button" and used
        // {button1, button2}, one call returns button3 and the next returns button4.
        int n = 1;
        while (used.contains(base + n))
            n++;
        used.add(base + n);
        return base + n;
    }

    /** The beans' markup as text. */
    public Transferable copyBeans(LiveBean[] beans) {
        // Each bean's element is serialized and the texts are joined. StringSelection offers the
        // result as the string flavor that the paste action reads.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < beans.length; i++)
            sb.append(MarkupUnit.toText(((MarkupLiveBean)beans[i]).getElement()));
        return new StringSelection(sb.toString());
    }

    /**
     * Pastes markup under the parent bean, before the position's element or at the end, with
     * fresh ids, placed at the point when one is given.
     */
    public void paste(LiveBean parent, MarkupPosition pos, Point at, String markup) throws Exception {
        // A position gives the parent element directly; otherwise the parent bean's own element is
        // used. When there is no element, nothing is pasted.
        Element parentElement = pos != null ? pos.getParent() : ((MarkupLiveBean)parent).getElement();
        if (parentElement == null)
            return;
        // The markup is parsed before the lock is taken, so markup that fails to parse throws
        // without touching the DOM.
        DocumentFragment fragment = model.getMarkupUnit().createDocumentFragment(markup);
        HashSet used = collectIds(parentElement);
        for (Node n = fragment.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element))
                continue;
            Element e = (Element)n;
            if (at != null) {
                // Three local style values are set on each top-level pasted element: "absolute",
                // and the point's x and y, both in px.
                Css.setLocalStyleValue(e, 47, "absolute"); // NOI18N
                Css.setLocalStyleValue(e, 38, at.x + "px"); // NOI18N
                Css.setLocalStyleValue(e, 40, at.y + "px"); // NOI18N
            }
            NodeList inner = e.getElementsByTagName("*"); // NOI18N
            // Index -1 stands for the top element itself, since getElementsByTagName returns only
            // its descendants. An id loses its trailing digits and gets the first free number:
            // button1 becomes button3 when button1 and button2 are taken. Elements without an id
            // keep none.
            for (int i = -1; i < inner.getLength(); i++) {
                Element el = i < 0 ? e : (Element)inner.item(i);
                String id = el.getAttribute("id"); // NOI18N
                if (id.length() > 0)
                    el.setAttribute("id", freeName(id.replaceAll("[0-9]+$", ""), used)); // NOI18N
            }
        }
        // Releasing the lock saves the page and resyncs the beans, which tells the listeners.
        model.writeLock(null);
        try {
            // Inserting a fragment moves all of its children; a null reference node appends them
            // at the end of the parent.
            parentElement.insertBefore(fragment, pos != null ? pos.getBefore() : null);
        } finally {
            model.writeUnlock();
        }
    }

    public void deleteBeans(LiveBean[] beans) {
        model.writeLock(null);
        try {
            for (int i = 0; i < beans.length; i++) {
                Element e = ((MarkupLiveBean)beans[i]).getElement();
                // An element with no parent node is skipped instead of failing.
                if (e.getParentNode() != null)
                    e.getParentNode().removeChild(e);
            }
        } finally {
            model.writeUnlock();
        }
    }

    /** Moves the beans' elements to the position. */
    public void moveBeans(LiveBean[] beans, MarkupPosition pos) {
        model.writeLock(null);
        try {
            // Each element is inserted before the same reference node, so the moved elements end
            // in array order. An element already in the DOM is taken from its old place.
            for (int i = 0; i < beans.length; i++)
                pos.getParent().insertBefore(((MarkupLiveBean)beans[i]).getElement(), pos.getBefore());
        } finally {
            model.writeUnlock();
        }
    }

    /** Binds each component to the target context: binding="#{Context.name}". */
    public void bindBeans(LiveBean[] beans, LiveContext target) {
        model.writeLock(null);
        try {
            // For target "Page1" and bean "button1", the attribute becomes #{Page1.button1}.
            for (int i = 0; i < beans.length; i++)
                ((MarkupLiveBean)beans[i]).getElement().setAttribute("binding", // NOI18N
                    "#{" + target.getDisplayName() + "." + beans[i].getInstanceName() + "}"); // NOI18N
        } finally {
            model.writeUnlock();
        }
    }
}
