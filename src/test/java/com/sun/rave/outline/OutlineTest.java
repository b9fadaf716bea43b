/*
 * Tests the application outline window against a sample project opened through Portfolio, so the
 * outline hears the project open and close. Each test starts with the window shown, Page1 current
 * and its context panel at hand, and tearDown closes the project again. The tests cover showing
 * the window, the order of context panels, the tree renderer, two-way selection, key commands, and
 * drag and drop onto context trees. Drops are tried both through real drop targets and directly
 * through the page's DndHandler. Drags are simulated by registering the transferable with
 * DndHandler and building drop target events by hand.
 */
package com.sun.rave.outline;

import com.sun.beans2.live.LiveBean;
import com.sun.beans2.live.markup.MarkupLiveBean;
import com.sun.rave.SampleProject;
import com.sun.rave.designer.DndHandler;
import com.sun.rave.designer.LiveBeanTransferable;
import com.sun.rave.designer.WebForm;
import com.sun.rave.insync.live.LiveBeanNode;
import com.sun.rave.insync.live.LiveUnit;
import com.sun.rave.project.model.Portfolio;
import com.sun.rave.project.model.WebAppProject;

import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.concurrent.CountDownLatch;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import junit.framework.TestCase;

import org.openide.windows.WindowManager;
import org.w3c.dom.Element;

import static java.awt.dnd.DnDConstants.*;

public class OutlineTest extends TestCase {
    private SampleProject project;
    private WebAppProject webapp;
    private WebForm page1;
    private LiveUnit unit;
    private MarkupLiveBean root;
    private ContextPanel panel;

    protected void setUp() throws Exception {
        // The window is shown first and the queue is flushed, so the window exists before the
        // project opens.
        new ViewOutlineAction().performAction();
        SampleProject.flush();
        project = new SampleProject();
        webapp = Portfolio.open(project.dir);
        // Lets the work queued by the open run before the page is looked up.
        SampleProject.flush();
        page1 = project.page("Page1");
        // Page1 becomes the current page; testPanelsFollowTheProject expects its panel title in
        // bold.
        OutlineTopComp.getInstance().setCurrent(page1);
        unit = page1.getModel().getLiveUnit();
        root = unit.getRootBean();
        panel = OutlineTopComp.getInstance().getContextPanel(unit);
    }

    protected void tearDown() {
        // Closes through Portfolio so its listeners hear projectClosing and projectClosed.
        Portfolio.close(webapp);
    }

    private MarkupLiveBean bean(String name) {
        return SampleProject.bean(root, name);
    }

    private LiveUnit context(String name) {
        return SampleProject.context(page1.getModel().getOwner(), name);
    }

    /**
     * getPathToRoot takes a tree node, so this relies on the outline's tree model holding the
     * beans themselves as nodes.
     */
    private static TreePath path(JTree tree, LiveBean bean) {
        return new TreePath(((DefaultTreeModel)tree.getModel()).getPathToRoot((MarkupLiveBean)bean));
    }

    private void press(int key, int modifiers) {
        // Sends the key press straight to the tree without needing keyboard focus; a pressed event
        // carries no character, hence CHAR_UNDEFINED.
        panel.contextTree.dispatchEvent(new KeyEvent(panel.contextTree, KeyEvent.KEY_PRESSED, 0, modifiers, key, KeyEvent.CHAR_UNDEFINED));
    }

    /**
     * Lists the children's strings in order, each followed by a space; the expected strings show
     * that a bean prints as its instance name.
     */
    private static String children(MarkupLiveBean bean) {
        String s = "";
        for (int i = 0; i < bean.getChildCount(); i++)
            s += bean.getChildAt(i) + " ";
        return s;
    }

    public void testActionShowsTheWindowInItsModeAndDropsCallsWhileQueued() throws Exception {
        final OutlineTopComp c = OutlineTopComp.getInstance();
        // The latch holds the event thread inside the first task, so the later runnables and
        // whatever performAction queues wait behind it in order.
        final CountDownLatch hold = new CountDownLatch(1);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                }
            }
        });
        ViewOutlineAction action = new ViewOutlineAction();
        action.performAction();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                SwingUtilities.getWindowAncestor(c).setVisible(false);
            }
        });
        // This call comes while the first call's work is still queued. Since the window ends up
        // hidden after the release, the second call is expected to have been dropped rather than
        // queued again.
        action.performAction();
        hold.countDown();
        SampleProject.flush();
        assertFalse(c.isShowing());
        // With nothing queued now, a fresh call shows the window again.
        action.performAction();
        SampleProject.flush();
        assertTrue(c.isShowing());
        // The window is expected in the structure mode, titled Application Outline.
        assertNotNull(WindowManager.getDefault().getCurrentWorkspace().findMode("structure"));
        assertEquals("Application Outline", ((Frame)SwingUtilities.getWindowAncestor(c)).getTitle());
    }

    public void testPanelsFollowTheProject() throws Exception {
        OutlinePanel outline = (OutlinePanel)OutlineTopComp.getInstance().getComponent(0);
        String order = "";
        // The flow panel's last component is not a context panel, so the loop stops one short; a
        // bold title marks the current page.
        for (int i = 0; i < outline.flowPanel.getComponentCount() - 1; i++) {
            ContextPanel p = (ContextPanel)outline.flowPanel.getComponent(i);
            order += p.getContext().getDisplayName() + (p.title.getFont().isBold() ? "* " : " ");
        }
        assertEquals("Page1* Page2 SessionBean1 ApplicationBean1 Utilities1 ", order);
        // Shrinks the window so not every panel fits, then checks that showContextPanel scrolls
        // the last one into the visible area.
        SwingUtilities.getWindowAncestor(outline).setSize(200, 120);
        outline.validate();
        ContextPanel last = (ContextPanel)outline.flowPanel.getComponent(4);
        outline.showContextPanel(last);
        assertTrue(outline.flowPanel.getVisibleRect().intersects(last.getBounds()));
        // After the project closes, only the trailing component is left.
        Portfolio.close(webapp);
        assertEquals(1, outline.flowPanel.getComponentCount());
    }

    /**
     * Plain bean exposing one read-only url, a path ending in logo.png.
     */
    public static class Logo {
        public String getUrl() {
            return "images/logo.png";
        }
    }

    /**
     * Found through the standard naming of Logo plus BeanInfo, it describes url as the only
     * property and the default one; the renderer test expects that default value after the name.
     */
    public static class LogoBeanInfo extends SimpleBeanInfo {
        public PropertyDescriptor[] getPropertyDescriptors() {
            try {
                return new PropertyDescriptor[] { new PropertyDescriptor("url", Logo.class, "getUrl", null) };
            } catch (IntrospectionException e) {
                // Cannot happen while getUrl exists; it is wrapped unchecked because
                // getPropertyDescriptors declares no exceptions.
                throw new IllegalStateException(e);
            }
        }

        public int getDefaultPropertyIndex() {
            return 0;
        }
    }

    public void testRendererLabelsAndTooltips() throws Exception {
        OutlineTreeRenderer r = new OutlineTreeRenderer();
        r.getTreeCellRendererComponent(panel.contextTree, bean("image1"), false, false, true, 0, false);
        // A plain image shows its name alone, and the tooltip adds the simple class name in
        // brackets.
        assertEquals("image1", r.getText());
        assertEquals("image1 (HtmlGraphicImage)", r.getToolTipText());
        bean("form2").getElement().setAttribute("name", "login");
        r.getTreeCellRendererComponent(panel.contextTree, bean("form2"), false, false, true, 0, false);
        // Once form2 has a name attribute, that name is shown after a colon, with the tag icon.
        assertEquals("form2: login", r.getText());
        assertSame(ContextPanel.TAG_ICON, r.getIcon());
        MarkupLiveBean logo = new MarkupLiveBean(unit, null, new Logo());
        // Places a fresh bean that is not a component in the unit under the name image1. Its url
        // default property shows as the file name logo.png, and it gets the bean icon.
        logo.place("image1", null);
        r.getTreeCellRendererComponent(panel.contextTree, logo, false, false, true, 0, false);
        assertEquals("image1: logo.png", r.getText());
        assertSame(ContextPanel.BEAN_ICON, r.getIcon());
    }

    public void testSelectionGoesBothWaysWithoutEcho() throws Exception {
        // Selecting in the tree is expected to select the bean in the page and to set the window's
        // activated node.
        panel.contextTree.setSelectionPath(path(panel.contextTree, bean("outputText1")));
        assertTrue(page1.getSelection().isSelected(bean("outputText1")));
        assertSame(bean("outputText1"), ((LiveBeanNode)OutlineTopComp.getInstance().getActivatedNodes()[0]).getLiveBean());
        OutlineTopComp.getInstance().selectBeans(new LiveBean[] { bean("image1") });
        assertSame(bean("image1"), panel.getSelectedBean());
        // Selecting through selectBeans updates the tree but is expected not to echo back into the
        // page's selection, which still holds outputText1.
        assertTrue(page1.getSelection().isSelected(bean("outputText1")));
        // A press on the page pane at 60,150, where button1 lies, moves the tree selection to it.
        page1.getPane().dispatchEvent(new MouseEvent(page1.getPane(), MouseEvent.MOUSE_PRESSED, 0, 0, 60, 150, 1, false));
        assertSame(bean("button1"), panel.getSelectedBean());
    }

    public void testDeleteKeyRemovesTheSelectedBeansButNoRoot() throws Exception {
        panel.contextTree.setSelectionPath(path(panel.contextTree, root));
        // Delete on the root row changes nothing, and both forms remain.
        press(KeyEvent.VK_DELETE, 0);
        assertEquals("form1 form2 ", children(root));
        panel.contextTree.setSelectionPath(path(panel.contextTree, bean("outputText1")));
        // Delete on a component removes its bean and its markup from the saved file.
        press(KeyEvent.VK_DELETE, 0);
        assertNull(bean("outputText1"));
        assertFalse(project.file("Page1.jsp").contains("outputText1"));
    }

    public void testCopyThenPastePutsACopyBeforeTheSelectedBean() throws Exception {
        panel.contextTree.setSelectionPath(path(panel.contextTree, bean("image1")));
        press(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK);
        // With image1 selected, Ctrl+C then Ctrl+V puts the copy, renamed image2, just before
        // image1, keeping its style and url.
        press(KeyEvent.VK_V, KeyEvent.CTRL_DOWN_MASK);
        assertEquals("outputText1 image2 image1 button1 label1 ", children(bean("form1")));
        assertTrue(project.file("Page1.jsp").contains("id=\"image2\" style=\"position: absolute; left: 48px; top: 72px\" url=\"images/logo.png\""));
        OutlineTopComp.getInstance().setCurrent(null);
        // With no current page there is nothing to copy, so copy returns null.
        assertNull(OutlineTopComp.getInstance().copy());
    }

    // Drag and drop

    private static Transferable drag(LiveBean bean) {
        Transferable t = new LiveBeanTransferable(new LiveBean[] { bean });
        // The same transferable is later handed to drop; registering it lets the drag-over checks
        // see the dragged beans.
        DndHandler.setActiveTransferable(t);
        return t;
    }

    /** Whether a drag over the point with the action is accepted. */
    private static boolean accepts(DropTarget target, Point p, int action) {
        // One-element array so the anonymous event can record its verdict; it stays false if
        // neither accept nor reject is called.
        final boolean[] accepted = new boolean[1];
        target.dragOver(new DropTargetDragEvent(target.getDropTargetContext(), p, action, action) {
            public void acceptDrag(int a) {
                accepted[0] = true;
            }

            public void rejectDrag() {
                accepted[0] = false;
            }
        });
        // Ends the simulated drag after each check, with a null event, so one check's drag does
        // not carry into the next.
        target.dragExit(null);
        return accepted[0];
    }

    private static void drop(DropTarget target, Point p, int action, final Transferable t) {
        // A drag-over comes first, so the target has worked out where the drop falls before drop
        // is called.
        target.dragOver(new DropTargetDragEvent(target.getDropTargetContext(), p, action, action));
        target.drop(new DropTargetDropEvent(target.getDropTargetContext(), p, action, action) {
            // Hands back the given data, since the hand-built drop event has no real transfer
            // behind it.
            public Transferable getTransferable() {
                return t;
            }
        });
    }

    public void testDroppingRowsMovesTheirElements() throws Exception {
        Transferable t = drag(bean("label1"));
        DropTarget target = panel.contextTree.getDropTarget();
        Rectangle row = panel.contextTree.getPathBounds(path(panel.contextTree, bean("form2")));
        // The centre of form2's row is refused for moving label1.
        assertFalse(accepts(target, new Point(row.x + 2, row.y + row.height / 2), ACTION_MOVE));
        row = panel.contextTree.getPathBounds(path(panel.contextTree, bean("outputText1")));
        // One pixel below the top of outputText1's row counts as above it, so the drop puts label1
        // first in form1.
        Point p = new Point(row.x + 2, row.y + 1);
        assertTrue(accepts(target, p, ACTION_MOVE));
        drop(target, p, ACTION_MOVE, t);
        assertEquals("label1 outputText1 image1 button1 ", children(bean("form1")));
        // (?s) lets .* span line breaks, and \s* allows any whitespace between the two saved tags.
        assertTrue(project.file("Page1.jsp").matches("(?s).*<h:outputLabel id=\"label1\">Name:</h:outputLabel>\\s*<h:outputText id=\"outputText1\".*"));
    }

    public void testOtherDataGoesToTheTreesTransferHandler() throws Exception {
        final Transferable[] imported = new Transferable[1];
        panel.contextTree.setTransferHandler(new TransferHandler() {
            public boolean importData(JComponent c, Transferable t) {
                imported[0] = t;
                return true;
            }
        });
        // Plain text is not bean data, so the drop is expected to fall through to the tree's own
        // TransferHandler.
        Transferable text = new StringSelection("text");
        Rectangle row = panel.contextTree.getRowBounds(0);
        drop(panel.contextTree.getDropTarget(), new Point(row.x + 2, row.y + row.height / 2), ACTION_COPY, text);
        assertSame(text, imported[0]);
    }

    public void testComputeActions() throws Exception {
        DndHandler dnd = page1.getPane().getDndHandler();
        MarkupLiveBean session = context("SessionBean1").getRootBean();
        // A form onto an output text gives no action, and a bean cannot go to another page's form.
        // Onto the session bean's root a bean may only be linked, and a form not even that; onto
        // this page's root both move and link are offered.
        assertEquals(ACTION_NONE, dnd.computeActions(bean("outputText1"), drag(bean("form1")), false, DropSupport.CENTER));
        assertEquals(ACTION_NONE, dnd.computeActions(SampleProject.bean(context("Page2").getRootBean(), "form1"),
                                                     drag(bean("outputText1")), false, DropSupport.CENTER));
        assertEquals(ACTION_LINK, dnd.computeActions(session, drag(bean("outputText1")), false, DropSupport.CENTER));
        assertEquals(ACTION_NONE, dnd.computeActions(session, drag(bean("form2")), false, DropSupport.CENTER));
        assertEquals(ACTION_MOVE | ACTION_LINK, dnd.computeActions(root, drag(bean("outputText1")), false, DropSupport.CENTER));
    }

    public void testMoveAboveBelowAndIntoTheTarget() throws Exception {
        DndHandler dnd = page1.getPane().getDndHandler();
        LiveBean[] label = new LiveBean[] { bean("label1") };
        // ABOVE puts the moved bean before the target, BELOW right after it, and CENTER inside it
        // as a child.
        dnd.bindOrMoveItems(ACTION_MOVE, label, null, bean("outputText1"), DropSupport.ABOVE);
        assertEquals("label1 outputText1 image1 button1 ", children(bean("form1")));
        dnd.bindOrMoveItems(ACTION_MOVE, label, null, bean("image1"), DropSupport.BELOW);
        assertEquals("outputText1 image1 label1 button1 ", children(bean("form1")));
        dnd.bindOrMoveItems(ACTION_MOVE, label, null, bean("form2"), DropSupport.CENTER);
        assertEquals("label1 ", children(bean("form2")));
    }

    public void testLinkBindsToTheTargetContext() throws Exception {
        // A link onto the session bean's root writes a binding expression naming that context and
        // the bean.
        page1.getPane().getDndHandler().bindOrMoveItems(ACTION_LINK, new LiveBean[] { bean("outputText1") }, null,
                                                        context("SessionBean1").getRootBean(), DropSupport.CENTER);
        assertTrue(project.file("Page1.jsp").contains("binding=\"#{SessionBean1.outputText1}\""));
    }

    public void testWithoutAWebFormOnlyALinkOntoARowCentreIsAccepted() throws Exception {
        Transferable t = drag(bean("outputText1"));
        JTree tree = OutlineTopComp.getInstance().getContextPanel(context("SessionBean1")).contextTree;
        Rectangle row = tree.getRowBounds(0);
        // Two pixels into the row and halfway down it; in this tree the row centre is the only
        // place a drop may go.
        Point centre = new Point(row.x + 2, row.y + row.height / 2);
        assertTrue(accepts(tree.getDropTarget(), centre, ACTION_LINK));
        // SessionBean1 has no web form, so a move is refused even at the centre, and a link near
        // the bottom edge is refused too.
        assertFalse(accepts(tree.getDropTarget(), centre, ACTION_MOVE));
        assertFalse(accepts(tree.getDropTarget(), new Point(centre.x, row.y + row.height - 1), ACTION_LINK));
        // The accepted link drop writes the same binding as calling the handler directly.
        drop(tree.getDropTarget(), centre, ACTION_LINK, t);
        assertTrue(project.file("Page1.jsp").contains("binding=\"#{SessionBean1.outputText1}\""));
    }
}
