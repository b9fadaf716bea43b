/*
 * Tests the grid handler on a fresh copy of the sample project with Page1 open. It covers snapping
 * to the settings' grid, inserting, moving, positioning, resizing and stacking components, and
 * which beans count as grid contexts. Each test checks the DOM attributes and, once the write lock
 * is released, the text saved to Page1.jsp.
 */
package com.sun.rave.designer;

import com.sun.beans2.live.markup.MarkupLiveBean;
import com.sun.rave.SampleProject;
import com.sun.rave.css2.CssBox;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;

import junit.framework.TestCase;

import org.w3c.dom.Element;

public class GridHandlerTest extends TestCase {
    private SampleProject project;
    private WebForm page1;
    private MarkupLiveBean root;
    private GridHandler grid = GridHandler.getInstance();

    protected void setUp() throws Exception {
        project = new SampleProject();
        project.open();
        page1 = project.page("Page1");
        root = page1.getModel().getLiveUnit().getRootBean();
    }

    /**
     * DesignerSettings is a shared instance, so the grid is reset to snapping on a 24 by 24 grid,
     * the values the other tests assume.
     */
    protected void tearDown() {
        DesignerSettings.getInstance().setGridSnap(true);
        DesignerSettings.getInstance().setGridWidth(24);
        DesignerSettings.getInstance().setGridHeight(24);
    }

    private Element element(String name) {
        return SampleProject.bean(root, name).getElement();
    }

    /**
     * Mutable one-item list, the shape the grid handler's list parameters take here.
     */
    private static ArrayList list(Object o) {
        return new ArrayList(Arrays.asList(new Object[] { o }));
    }

    public void testSettingsReachTheGridAndSnapping() {
        DesignerSettings settings = DesignerSettings.getInstance();
        // On a 24 grid, 35 is nearer 24 than 48, and 36, exactly halfway, goes up to 48.
        assertEquals(8, grid.getGridTraceWidth());
        assertEquals(24, grid.snapX(35));
        assertEquals(48, grid.snapY(36));
        settings.setGridWidth(10);
        settings.setGridHeight(30);
        // Both trace spacings are expected to be 10, even though the height is set to 30.
        assertEquals(10, grid.getGridTraceWidth());
        assertEquals(10, grid.getGridTraceHeight());
        // snapX follows the width: 34 lies nearer 30 than 40.
        assertEquals(30, grid.snapX(34));
        settings.setGridSnap(false);
        // With snapping off, coordinates pass through unchanged.
        assertEquals(34, grid.snapX(34));
    }

    public void testInsertAppendsTheStyledComponentToTheBody() throws Exception {
        // The point 48,96 already lies on the grid. The new component is expected as the root's
        // third child, after form1 and form2, with its position written as an absolute style just
        // before the body closes.
        grid.insert(page1.getPane(), null, new Point(48, 96), 0, 0, "<h:outputText id=\"outputText2\" value=\"New\"/>");
        assertEquals("outputText2", ((MarkupLiveBean)root.getChildAt(2)).getInstanceName());
        assertTrue(project.file("Page1.jsp").contains(
            "<h:outputText id=\"outputText2\" style=\"position: absolute; left: 48px; top: 96px\" value=\"New\"/></body>"));
    }

    /**
     * Moves one component by the given offsets, passing its bean, element, current box bounds and
     * box as one-item lists.
     */
    private void move(String name, int xdiff, int ydiff) {
        CssBox box = CssBox.getBox(element(name));
        grid.move(page1.getPane(), list(SampleProject.bean(root, name)), list(element(name)), list(box.getBounds()),
                  list(box), null, xdiff, ydiff, false);
    }

    public void testMoveSnapsAndReparentsAFlowComponentOverTheForm() throws Exception {
        move("outputText1", 30, 10);
        assertEquals("position: absolute; left: 72px; top: 24px", element("outputText1").getAttribute("style"));
        move("label1", 300, 48);
        // Dropped over form2, label1 is expected to move into it, with its new position stored
        // both in its style and in the file.
        assertSame(element("form2"), element("label1").getParentNode());
        assertEquals("position: absolute; left: 24px; top: 24px", element("label1").getAttribute("style"));
        assertTrue(project.file("Page1.jsp").contains("<h:outputLabel id=\"label1\" style=\"position: absolute; left: 24px; top: 24px\">"));
    }

    public void testMoveToAndSetPositionUnderTheCallersLock() throws Exception {
        // moveTo and setPosition run inside a write lock the test holds itself; the file check
        // after writeUnlock shows the changes are saved on release.
        page1.getDocument().writeLock(null);
        grid.moveTo(page1.getPane(), element("button1"), SampleProject.bean(root, "button1"), 50, 100, false);
        grid.setPosition(page1.getPane(), SampleProject.bean(root, "image1"), element("image1"), new Point(100, 100),
                         new Dimension(50, 40));
        page1.getDocument().writeUnlock();
        // 50 and 100 snap to 48 and 96, the nearest multiples of 24. setPosition's 100,100
        // likewise becomes 96,96, and its height of 40 lands in the height attribute.
        assertEquals("position: absolute; left: 48px; top: 96px", element("button1").getAttribute("style"));
        assertEquals("position: absolute; left: 96px; top: 96px", element("image1").getAttribute("style"));
        assertTrue(project.file("Page1.jsp").contains("height=\"40\" id=\"image1\" style=\"position: absolute; left: 96px; top: 96px\""));
    }

    public void testSetPositionInsideNestedPositionedBoxesCountsTheNearestOnly() throws Exception {
        // Gives form1 an absolute position and nests it inside form2, so image1 sits inside two
        // positioned boxes.
        element("form1").setAttribute("style", "position: absolute; left: 24px; top: 48px");
        element("form2").appendChild(element("form1"));
        page1.getDocument().writeLock(null);
        grid.setPosition(page1.getPane(), SampleProject.bean(root, "image1"), element("image1"), new Point(360, 120), null);
        page1.getDocument().writeUnlock();
        // The expected 48,48 takes only the nearest positioned ancestor into account.
        assertEquals("position: absolute; left: 48px; top: 48px", element("image1").getAttribute("style"));
    }

    public void testResizeUsesTheBeanPropertyWhereThereIsOne() throws Exception {
        // With no x or y change flagged, image1 keeps its place at 48,72, and its width goes to
        // the width attribute.
        grid.resize(page1.getPane(), SampleProject.bean(root, "image1"), element("image1"), 0, false, 0, false, 100, 50, false);
        assertEquals("100", element("image1").getAttribute("width"));
        assertEquals("position: absolute; left: 48px; top: 72px", element("image1").getAttribute("style"));
        // outputText1 gets x 72 flagged as set; having no width property of its own, its width and
        // height go into the style as pixels.
        grid.resize(page1.getPane(), SampleProject.bean(root, "outputText1"), element("outputText1"), 72, true, 0, false, 100, 50, false);
        assertEquals("position: absolute; left: 72px; top: 24px; width: 100px; height: 50px", element("outputText1").getAttribute("style"));
        // The saved height attribute is image1's.
        assertTrue(project.file("Page1.jsp").contains("height=\"50\""));
    }

    public void testFrontAndBack() throws Exception {
        // The first component sent to the front gets z-index 500, the next one above it gets 501,
        // and the one sent back gets 499.
        grid.front(page1, list(CssBox.getBox(element("image1"))));
        assertTrue(element("image1").getAttribute("style").endsWith("z-index: 500"));
        grid.front(page1, list(CssBox.getBox(element("outputText1"))));
        assertTrue(element("outputText1").getAttribute("style").endsWith("z-index: 501"));
        grid.back(page1, list(CssBox.getBox(element("button1"))));
        assertTrue(element("button1").getAttribute("style").endsWith("z-index: 499"));
        assertTrue(project.file("Page1.jsp").contains("z-index: 499"));
    }

    public void testGridContext() throws Exception {
        // The root, form1 and form2 are grid contexts, and a plain output text is not.
        assertTrue(grid.isGridContext(root, null));
        assertTrue(grid.isGridContext(SampleProject.bean(root, "form1"), null));
        assertTrue(grid.isGridContext(SampleProject.bean(root, "form2"), null));
        assertFalse(grid.isGridContext(SampleProject.bean(root, "outputText1"), null));
        // Removing the root's style is expected to make form1 a flow context, so form1's grid mode
        // depends on the root element's style.
        root.getElement().removeAttribute("style");
        assertFalse(grid.isGridContext(SampleProject.bean(root, "form1"), null));
    }
}
