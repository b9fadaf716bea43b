package com.sun.rave.text.actions;

import com.sun.beans2.live.LiveBean;
import com.sun.beans2.live.markup.MarkupLiveBean;
import com.sun.rave.SampleProject;
import com.sun.rave.designer.DesignerPane;
import com.sun.rave.designer.SelectionManager;
import com.sun.rave.designer.WebForm;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

import javax.swing.JFrame;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import junit.framework.TestCase;

public class DefaultKeyTypedActionTest extends TestCase {
    private SampleProject project;
    private WebForm page1;
    private DesignerPane pane;
    private JFrame frame = new JFrame();

    protected void setUp() throws Exception {
        project = new SampleProject();
        project.open();
        page1 = project.page("Page1");
        pane = page1.getPane();
        frame.add(pane);
        frame.pack();
        frame.setVisible(true);
    }

    protected void tearDown() {
        frame.dispose();
    }

    private MarkupLiveBean bean(String name) {
        return SampleProject.bean(page1.getModel().getLiveUnit().getRootBean(), name);
    }

    private void type(char c, int modifiers, long when) {
        pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_TYPED, when, modifiers, KeyEvent.VK_UNDEFINED, c));
    }

    private void mouse(int id, int x, int y) {
        pane.dispatchEvent(new MouseEvent(pane, id, 0, id == MouseEvent.MOUSE_DRAGGED ? InputEvent.BUTTON1_DOWN_MASK : 0,
                                          x, y, 1, false));
    }

    public void testEnterThenTypingEditsTheText() throws Exception {
        page1.getSelection().setSelected(new LiveBean[] { bean("label1") }, false);
        type('\n', 0, 1);
        type('X', 0, 2);
        assertEquals("Name:X", bean("label1").getElement().getTextContent());
        assertTrue(project.file("Page1.jsp").contains(">Name:X</h:outputLabel>"));
    }

    public void testModifiedKeysAndControlCharactersChangeNothing() throws Exception {
        page1.getSelection().setSelected(new LiveBean[] { bean("label1") }, false);
        type('\n', 0, 1);
        type('a', InputEvent.CTRL_DOWN_MASK, 2);
        type('b', InputEvent.ALT_DOWN_MASK, 3);
        type('\u0001', 0, 4);
        type('\u007f', 0, 5);
        assertEquals("Name:", bean("label1").getElement().getTextContent());
    }

    public void testEscapeCancelsADragOnceForItsTime() throws Exception {
        SelectionManager.MouseHandler mouseHandler = page1.getSelection().getMouseHandler();
        mouse(MouseEvent.MOUSE_PRESSED, 50, 30);
        mouse(MouseEvent.MOUSE_DRAGGED, 100, 60);
        assertEquals(new Point(50, 30), mouseHandler.getDragDelta());
        pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_PRESSED, 7, 0, KeyEvent.VK_ESCAPE, (char)27));
        assertEquals(new Point(), mouseHandler.getDragDelta());
        mouse(MouseEvent.MOUSE_PRESSED, 50, 30);
        mouse(MouseEvent.MOUSE_DRAGGED, 100, 60);
        type((char)27, 0, 7);
        assertEquals(new Point(50, 30), mouseHandler.getDragDelta());
        type((char)27, 0, 8);
        mouse(MouseEvent.MOUSE_RELEASED, 100, 60);
        assertEquals("position: absolute; left: 48px; top: 24px", bean("outputText1").getElement().getAttribute("style"));
        mouse(MouseEvent.MOUSE_PRESSED, 50, 30);
        mouse(MouseEvent.MOUSE_DRAGGED, 100, 60);
        mouse(MouseEvent.MOUSE_RELEASED, 100, 60);
        assertEquals("position: absolute; left: 96px; top: 48px", bean("outputText1").getElement().getAttribute("style"));
    }

    public static class Titled {
        String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    public static class TitledBeanInfo extends SimpleBeanInfo {
        public PropertyDescriptor[] getPropertyDescriptors() {
            try {
                return new PropertyDescriptor[] { new PropertyDescriptor("title", Titled.class) };
            } catch (IntrospectionException e) {
                throw new IllegalStateException(e);
            }
        }

        public int getDefaultPropertyIndex() {
            return 0;
        }
    }

    public void testWithoutCaretAKeyGoesToTheDefaultPropertyElseBeeps() throws Exception {
        final int[] beeps = new int[1];
        LookAndFeel old = UIManager.getLookAndFeel();
        UIManager.setLookAndFeel(new MetalLookAndFeel() {
            public void provideErrorFeedback(Component c) {
                beeps[0]++;
            }
        });
        String before = project.file("Page1.jsp");
        MarkupLiveBean titled = new MarkupLiveBean(page1.getModel().getLiveUnit(), null, new Titled());
        try {
            page1.getSelection().setSelected(new LiveBean[] { bean("outputText1") }, false);
            type('a', 0, 1);
            assertEquals(1, beeps[0]);
            assertEquals(before, project.file("Page1.jsp"));
            page1.getSelection().setSelected(new LiveBean[] { titled }, false);
            type('Q', 0, 2);
        } finally {
            UIManager.setLookAndFeel(old);
        }
        assertEquals(1, beeps[0]);
        assertEquals("Q", ((Titled)titled.getInstance()).getTitle());
    }
}
