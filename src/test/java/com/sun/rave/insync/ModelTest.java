/*
 * Tests the faces models opened from a fresh sample project. It covers the contexts with their
 * scopes and bean trees, nested write locks that save and notify only at the outermost release,
 * and bean properties that update the instance and the markup together. It also covers pasting
 * with fresh ids and a page whose markup does not parse.
 */
package com.sun.rave.insync;

import com.sun.beans2.live.LiveContext;
import com.sun.beans2.live.LiveContextListener;
import com.sun.beans2.live.markup.MarkupLiveBean;
import com.sun.beans2.live.markup.MarkupPosition;
import com.sun.jsfcl.xhtml.Form;
import com.sun.rave.SampleProject;
import com.sun.rave.insync.live.LiveUnit;
import com.sun.rave.insync.models.FacesModel;
import com.sun.rave.insync.models.FacesModelSet;

import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.io.FileWriter;

import javax.faces.component.html.HtmlGraphicImage;
import javax.faces.component.html.HtmlOutputText;

import junit.framework.TestCase;

import org.w3c.dom.Element;

public class ModelTest extends TestCase {
    private SampleProject project;
    private LiveUnit page1;

    protected void setUp() throws Exception {
        project = new SampleProject();
        page1 = SampleProject.context(project.open(), "Page1");
    }

    /**
     * Renders a bean tree as name:SimpleClassName with the children in brackets. For example, a
     * leaf gives outputText1:HtmlOutputText and a parent gives
     * form1:HtmlForm[outputText1:HtmlOutputText,...]; the regex strips everything up to the last
     * dot of the class name.
     */
    private static String tree(MarkupLiveBean bean) {
        String s = bean.getInstanceName() + ":" + bean.getInstance().getClass().getName().replaceAll(".*[.]", "");
        for (int i = 0; i < bean.getChildCount(); i++)
            s += (i == 0 ? "[" : ",") + tree((MarkupLiveBean)bean.getChildAt(i));
        // The bracket is closed only when the bean has children, since the loop opens it at the
        // first child.
        return bean.getChildCount() > 0 ? s + "]" : s;
    }

    public void testOpeningTheSampleGivesItsContextsAndBeans() throws Exception {
        FacesModelSet set = page1.getModel().getOwner();
        LiveContext[] contexts = set.getContexts();
        String scopes = "";
        for (int i = 0; i < contexts.length; i++)
            scopes += contexts[i].getDisplayName() + "=" + contexts[i].getContextData("scope") + " ";
        // Expected order and scopes of the five contexts.
        assertEquals("Page1=request Page2=request SessionBean1=session ApplicationBean1=application Utilities1=none ", scopes);
        assertEquals("Page1:LiveUnit[form1:HtmlForm[outputText1:HtmlOutputText,image1:HtmlGraphicImage,"
                     + "button1:HtmlCommandButton,label1:HtmlOutputLabel],form2:Form]", tree(page1.getRootBean()));
        assertEquals("Welcome", ((HtmlOutputText)SampleProject.bean(page1.getRootBean(), "outputText1").getInstance()).getValue());
        // The session bean's root has no markup element.
        assertNull(SampleProject.context(set, "SessionBean1").getRootBean().getElement());
    }

    public void testWriteUnderTheLockReachesFileAndListeners() throws Exception {
        // One-element array, so the anonymous listener can count calls through a final local.
        final int[] calls = new int[1];
        page1.addLiveContextListener(new LiveContextListener() {
            public void contextChanged(LiveContext context) {
                calls[0]++;
            }
        });
        FacesModel model = page1.getModel();
        MarkupLiveBean text = SampleProject.bean(page1.getRootBean(), "outputText1");
        model.writeLock(null);
        // The lock is taken twice and nests, so the first unlock leaves it held, with no listener
        // call and the file still unchanged.
        model.writeLock(null);
        text.getElement().setAttribute("value", "Changed");
        model.writeUnlock();
        assertTrue(model.isWriteLocked());
        assertEquals(0, calls[0]);
        assertFalse(project.file("Page1.jsp").contains("Changed"));
        // Only the outermost unlock releases it, giving one listener call and the new value in
        // both the file and the component instance.
        model.writeUnlock();
        assertFalse(model.isWriteLocked());
        assertEquals(1, calls[0]);
        assertTrue(project.file("Page1.jsp").contains("value=\"Changed\""));
        assertEquals("Changed", ((HtmlOutputText)text.getInstance()).getValue());
    }

    public void testPropertySetsInstanceAndAttribute() throws Exception {
        MarkupLiveBean image = SampleProject.bean(page1.getRootBean(), "image1");
        // One setValue is expected to reach both the component's url and the element's attribute,
        // and getValue reads it back.
        image.getProperty("url").setValue("images/new.png");
        assertEquals("images/new.png", ((HtmlGraphicImage)image.getInstance()).getUrl());
        assertEquals("images/new.png", image.getElement().getAttribute("url"));
        assertEquals("images/new.png", image.getProperty("url").getValue());
        // Unknown property names give null.
        assertNull(image.getProperty("noSuchProperty"));
    }

    public void testPasteGivesFreshIds() throws Exception {
        MarkupLiveBean form = SampleProject.bean(page1.getRootBean(), "form1");
        MarkupLiveBean text = SampleProject.bean(page1.getRootBean(), "outputText1");
        MarkupLiveBean xform = SampleProject.bean(page1.getRootBean(), "form2");
        // Copies outputText1 and form2 into a markup string through the string flavor of the
        // copied transferable.
        String markup = (String)page1.copyBeans(new MarkupLiveBean[] { text, xform }).getTransferData(DataFlavor.stringFlavor);
        // Pastes by DOM position before outputText1 inside form1, then pastes again at the point
        // 5,6 with no position.
        page1.paste(form, new MarkupPosition(form.getElement(), text.getElement()), null, markup);
        page1.paste(form, null, new java.awt.Point(5, 6), markup);
        // In document order, the first h:outputText comes from the first paste and is now
        // outputText2, ahead of the original outputText1; the third comes from the second paste
        // and is outputText3.
        Element pasted = (Element)form.getElement().getElementsByTagName("h:outputText").item(0);
        assertEquals("outputText2", pasted.getAttribute("id"));
        assertEquals("outputText3", ((Element)form.getElement().getElementsByTagName("h:outputText").item(2)).getAttribute("id"));
        // The point paste lands last in form1 with an absolute position at 5,6.
        assertTrue(((Element)form.getElement().getLastChild()).getAttribute("style").contains("left: 5px; top: 6px"));
        // The form from the first paste follows the pasted text as form1's second child, named
        // form2, with a Form instance.
        assertEquals("form2", ((MarkupLiveBean)form.getChildAt(1)).getInstanceName());
        assertTrue(((MarkupLiveBean)form.getChildAt(1)).getInstance() instanceof Form);
        assertTrue(project.file("Page1.jsp").contains("id=\"outputText2\""));
    }

    public void testBrokenMarkupIsBusted() throws Exception {
        // This test uses its own copy, with Page2 overwritten by markup whose h:form and body are
        // never closed.
        SampleProject broken = new SampleProject();
        FileWriter w = new FileWriter(new File(broken.dir, "Page2.jsp"));
        w.write("<jsp:root><body><h:form></jsp:root>");
        w.close();
        FacesModelSet set = broken.open();
        // Only the broken page is flagged busted and has no markup unit; Page1 opens as usual.
        assertTrue(SampleProject.context(set, "Page2").getModel().isBusted());
        assertFalse(SampleProject.context(set, "Page1").getModel().isBusted());
        assertNull(SampleProject.context(set, "Page2").getModel().getMarkupUnit());
    }
}
