/*
 * Keeps one set of models per project in a static map. Each set is built from the project's
 * WEB-INF/faces-config.xml, with one FacesModel per managed-bean and the page <name>.jsp when that
 * file exists. getInstance returns the set at once and posts a task to the Swing event thread.
 * That task publishes each model's LiveUnit as a context and tells the listeners, so listeners
 * added before it runs hear every contextOpened. close takes the set out of the map and reports
 * each published context as closed.
 */
package com.sun.rave.insync.models;

import com.sun.beans2.live.LiveContext;
import com.sun.beans2.live.LiveProjectListener;
import com.sun.rave.project.model.WebAppProject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.openide.ErrorManager;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The models of one project: one per managed bean of its faces-config.xml.
 */
public class FacesModelSet {
    /**
     * Keyed by project; an entry stays until close removes it.
     */
    private static HashMap instances = new HashMap();

    private ArrayList models = new ArrayList();
    /**
     * Filled only by the task that getInstance posts, so getContexts is empty until that task has
     * run.
     */
    private ArrayList contexts = new ArrayList();
    private ArrayList listeners = new ArrayList();

    /**
     * One set per project. It returns at once; the contexts open afterwards on the event thread,
     * each told to the listeners.
     */
    public static FacesModelSet getInstance(WebAppProject project) {
        FacesModelSet set = (FacesModelSet)instances.get(project);
        if (set == null) {
            set = new FacesModelSet(project.getProjectDirectory());
            instances.put(project, set);
            final FacesModelSet opening = set;
            // Deferring the notices lets a caller on the event thread add its listeners before the
            // first contextOpened.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    for (int i = 0; i < opening.models.size(); i++) {
                        LiveContext context = ((FacesModel)opening.models.get(i)).getLiveUnit();
                        opening.contexts.add(context);
                        LiveProjectListener[] ls = opening.getListeners();
                        for (int j = 0; j < ls.length; j++)
                            ls[j].contextOpened(context);
                    }
                }
            });
        }
        return set;
    }

    /** Closes the project's set, if it has one: each open context is told closed. */
    public static void close(WebAppProject project) {
        FacesModelSet set = (FacesModelSet)instances.remove(project);
        // Contexts are taken from the front, so closings are reported in opening order.
        while (set != null && !set.contexts.isEmpty()) {
            LiveContext context = (LiveContext)set.contexts.remove(0);
            LiveProjectListener[] ls = set.getListeners();
            for (int j = 0; j < ls.length; j++)
                ls[j].contextClosed(context);
        }
    }

    private FacesModelSet(File directory) {
        try {
            // Any failure, such as a missing file or a managed-bean without a name, is reported
            // and leaves the models added so far in place.
            NodeList beans = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
                new File(directory, "WEB-INF/faces-config.xml")).getElementsByTagName("managed-bean"); // NOI18N
            for (int i = 0; i < beans.getLength(); i++) {
                Element bean = (Element)beans.item(i);
                String name = text(bean, "managed-bean-name"); // NOI18N
                // The page is looked up directly in the project directory as the bean's name plus
                // .jsp, so Page1 gives Page1.jsp.
                File page = new File(directory, name + ".jsp"); // NOI18N
                models.add(new FacesModel(this, name, text(bean, "managed-bean-scope"), // NOI18N
                                          page.exists() ? page : null));
            }
        } catch (Exception e) {
            ErrorManager.getDefault().notify(e);
        }
    }

    private static String text(Element parent, String tag) {
        // Takes the first descendant with the tag and trims its text. Without such a descendant,
        // item(0) is null and the call throws.
        return parent.getElementsByTagName(tag).item(0).getTextContent().trim();
    }

    public LiveContext[] getContexts() {
        return (LiveContext[])contexts.toArray(new LiveContext[contexts.size()]);
    }

    public void addLiveProjectListener(LiveProjectListener l) {
        listeners.add(l);
    }

    public void removeLiveProjectListener(LiveProjectListener l) {
        listeners.remove(l);
    }

    private LiveProjectListener[] getListeners() {
        // Returns a copy, so listeners may change the list during a notice.
        return (LiveProjectListener[])listeners.toArray(new LiveProjectListener[listeners.size()]);
    }
}
