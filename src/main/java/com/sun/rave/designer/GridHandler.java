/*
 * Keeps the designer's grid settings and applies them when components are inserted, moved,
 * resized, positioned or restacked in a page document. getInstance creates one shared instance on
 * first use. Its constructor copies grid visibility, snapping and cell size from DesignerSettings
 * and registers for change events, so propertyChange keeps the fields current. move and
 * setPosition snap coordinates with snapX/snapY, make them relative to the nearest positioned
 * ancestor box, and write them as local CSS values between setBatchChange(true) and
 * setBatchChange(false). insert, move, back, front and resize take the document write lock
 * themselves, while moveTo and setPosition assert that the caller already holds it.
 */
package com.sun.rave.designer;

import com.sun.beans2.live.LiveBean;
import com.sun.beans2.live.LiveProperty;
import com.sun.beans2.live.markup.MarkupPosition;
import com.sun.jsfcl.xhtml.Form;
import com.sun.rave.css2.Css;
import com.sun.rave.css2.CssBox;
import com.sun.rave.css2.FacesSupport;
import com.sun.rave.insync.markup.HtmlTag;
import com.sun.rave.insync.markup.css.CssValueConstants;
import com.sun.rave.insync.models.FacesModel;
import com.sun.rave.text.Document;
import com.sun.rave.text.Position;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.faces.component.UIForm;

import org.apache.batik.css.engine.value.Value;
import org.openide.util.NbBundle;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

public class GridHandler implements PropertyChangeListener {

    /**
     * Source of the grid settings; the constructor registers this handler as a listener on it.
     */
    private final DesignerSettings setting = DesignerSettings.getInstance();

    /**
     * Set by setGridWidth/setGridHeight to the smallest cellSize/k (k from 2 upward) that is still
     * at least 8, or to the full cell size when half of it is already below 8. The explicit
     * setters can override this until the next cell-size change.
     */
    private int gridTraceWidth;
    private int gridTraceHeight;
    private int gridWidth;
    private int gridHeight;
    /**
     * Shifts the grid origin in snapX/snapY: the offset is added before rounding and subtracted
     * after, so grid lines fall at multiples of the cell size minus the offset.
     */
    private int gridOffset = 0;
    private boolean grid = true;
    private boolean snap = true;
    /**
     * Filled on the first getInstance call.
     */
    private static GridHandler instance = null;

    /**
     * The listener is registered before the values are copied, and the values go through the
     * setters so the trace sizes are derived as well.
     */
    private GridHandler() {
        setting.addPropertyChangeListener(this);
        setGrid(setting.getGridShow());
        setSnap(setting.getGridSnap());
        setGridWidth(setting.getGridWidth());
        setGridHeight(setting.getGridHeight());
    }

    /**
     * Only the four property names below are acted on; a null name or any other name is ignored.
     * The new value must be a Boolean for the first two and an Integer for the last two, or the
     * cast throws ClassCastException.
     */
    public void propertyChange(PropertyChangeEvent e) {
        String prop = e.getPropertyName();
        if (prop == null)
            return;
        if (prop.equals("1gridShow")) {
            setGrid(((Boolean)e.getNewValue()).booleanValue());
        } else if (prop.equals("2gridSnap")) {
            setSnap(((Boolean)e.getNewValue()).booleanValue());
        } else if (prop.equals("3gridWidth")) {
            setGridWidth(((Integer)e.getNewValue()).intValue());
        } else if (prop.equals("4gridHeight")) {
            setGridHeight(((Integer)e.getNewValue()).intValue());
        }
    }
    
    public static GridHandler getInstance() {
        if (instance == null) {
            instance = new GridHandler();
        }
        return instance;
    }
    
    public boolean grid() {
        return grid;
    }
    
    public void setGrid(boolean grid) {
        this.grid = grid;
    }
    
    public boolean snap() {
        return snap;
    }
    
    public void setSnap(boolean snap) {
        this.snap = snap;
    }
    
    public int getGridWidth() {
        return gridWidth;
    }

    /**
     * Example: width 24 gives 24/2=12, then 24/3=8, then 24/4=6 stops the loop, so the trace width
     * is 8. Width 16 gives 8, then 5 stops it, so 8. Width 10 gives 5 at once, so the trace width
     * stays 10.
     */
    public void setGridWidth(int gridWidth) {
        this.gridWidth = gridWidth;
        gridTraceWidth = gridWidth;
        int factor = 2;
        int size;
        while ((size = gridWidth / factor) >= 8) {
            gridTraceWidth = size;
            factor++;
        }
    }

    public int getGridHeight() {
        return gridHeight;
    }

    /**
     * Same derivation as setGridWidth, applied to the height.
     */
    public void setGridHeight(int gridHeight) {
        this.gridHeight = gridHeight;
        gridTraceHeight = gridHeight;
        int factor = 2;
        int size;
        while ((size = gridHeight / factor) >= 8) {
            gridTraceHeight = size;
            factor++;
        }
    }
   
    public int getGridTraceWidth() {
        return gridTraceWidth;
    }

    public void setGridTraceWidth(int gridTraceWidth) {
        this.gridTraceWidth = gridTraceWidth;
    }

    public int getGridTraceHeight() {
        return gridTraceHeight;
    }

    public void setGridTraceHeight(int gridTraceHeight) {
        this.gridTraceHeight = gridTraceHeight;
    }
    
    public int getGridOffset() {
        return gridOffset;
    }
    
    public void setGridOffset(int gridOffset) {
        this.gridOffset = gridOffset;
    }

    /**
     * Rounds to the nearest grid line when snapping is on. Example with width 24 and offset 0: 37
     * gives (37+12)/24=2, so 48, and 35 gives 47/24=1, so 24. A grid width of zero makes the
     * division throw ArithmeticException while snap is on.
     */
    public int snapX(int x) {
        if (snap) {
            x = ((x + gridOffset + gridWidth / 2) / gridWidth) * gridWidth - gridOffset;
        }
        return x;
    }

    /**
     * Same rounding as snapX using gridHeight; a zero height throws ArithmeticException while snap
     * is on.
     */
    public int snapY(int y) {
        if (snap) {
            y = ((y + gridOffset + gridHeight / 2) / gridHeight) * gridHeight - gridOffset;
        }
        return y;
    }
    
    /**
     * Adds the static pane adjustment only; no snapping is applied here.
     */
    public int adjustX(int x) {
        return x + DesignerPane.getAdjustX();
    }

    public int adjustY(int y) {
        return y + DesignerPane.getAdjustY();
    }

    /**
     * Injects an absolute-position style into the tag text and appends the parsed fragment at the
     * end of the document body. loc is used unsnapped. Any exception, including the
     * StringIndexOutOfBoundsException from an empty string, is printed, and the write lock is
     * still released in finally.
     */
    public void insert(DesignerPane designer, LiveBean liveBean, Point loc, int xAdjust, int yAdjust, String jspString) {
        int x = loc.x;
        int y = loc.y;
        Document doc = designer.getDocument();
        try {
            doc.writeLock(NbBundle.getMessage(GridHandler.class, "PasteText"));
            // JSP boilerplate passed in.  Insert at position
            // Add in positioning info:
            if (jspString.charAt(0) != '<') {
                Log.err.log("FATAL ERROR! JSP component string did not begin with < ! "+jspString);
                return;
            }
            StringBuffer sb = new StringBuffer(500);
            int len = jspString.length();
            // The style attribute goes in front of the first whitespace after the tag name
            boolean styled = false;
            // Example: "<h:x id=a/>" at (10, 20) becomes "<h:x style="position: absolute; left:
            // 10px; top: 20px" id=a/>". Text with no whitespace is copied through unchanged, with
            // no style.
            for (int j = 0; j < len; j++) {
                char c = jspString.charAt(j);
                if (!styled) {
                    if (Character.isWhitespace(c)) {
                        styled = true;
                        sb.append(" style=\"position: absolute; left: "+x+
                                  "px; top: "+y+"px\"");
                    }
                }
                sb.append(c);
            }

            jspString = sb.toString();
            Log.err.log(jspString);
            DocumentFragment fragment = doc.getWebForm().getMarkup().createDocumentFragment(jspString);
            Log.err.log("TODO: find right place to insert component");
            doc.getBody().appendChild(fragment);
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            doc.writeUnlock();
        }
    }
    
    /**
     * Moves each selected element by (xdiff, ydiff) from its original bounds. The lists are
     * parallel: entry i of liveBeans, origBounds and boxes must match elements entry i, and each
     * list must hold at least elements.size() entries.
     */
    public void move(DesignerPane designer, ArrayList liveBeans, ArrayList elements,
                     ArrayList origBounds, ArrayList boxes, 
                     Position position, 
                     int xdiff, int ydiff, boolean free) {
        Document doc = designer.getDocument();
        doc.getWebForm().getModel().getMarkupUnit();
        int n = elements.size();
        try {
            String text;
            // Picks the singular or plural bundle message as the write lock's description.
            if (n > 1)
                text = NbBundle.getMessage(GridHandler.class, "MoveComponents");
            else
                text = NbBundle.getMessage(GridHandler.class, "MoveComponent");
            doc.writeLock(text); 
            for (int i = 0; i < n; i++) {
                Element element = (Element)elements.get(i);
                LiveBean bean = (LiveBean)liveBeans.get(i);
                Rectangle origBound = (Rectangle)origBounds.get(i);
                CssBox box = (CssBox)boxes.get(i);
                int left = origBound.x;
                int top = origBound.y;
                left += xdiff;
                top += ydiff;
                // free skips snapping, so the element lands exactly at original bounds plus the
                // drag delta.
                if (!free) {
                    left = snapX(left);
                    top = snapY(top);
                }
                CssBox oldParent = box.getParent();
                boolean changed = true;
                try {
                    if (position != null && position != Position.NONE) {
                        // See if the position points to a valid place,
                        // and if so, do the reparenting
                        changed = doc.reparent(element, position);
                    } else if (!isAbsolutelyPositioned(element)) {
                        // Only elements that are not already absolute or fixed get a new parent
                        // chosen from the drop point.
                        CssBox newParent = findGridParent(doc.getWebForm(), left, top, box);
                        if (newParent == oldParent || newParent.getSourceElement() == oldParent.getSourceElement()) {
                            // No change
                        } else {
                            // Move into the new parent without changing the x/y coordinates
                            Element sourceElement = newParent.getSourceElement();
                            // Reparenting at child index 0 keeps the element's x/y values; they
                            // are rewritten below relative to the new parent.
                            changed = doc.reparent(element, new Position(sourceElement, 0));
                            // Update oldParent such that we use it for the rest of the overall computation
                            oldParent = newParent;
                        }
                    }
                    // Each element's style edits are bracketed by setBatchChange; the finally
                    // below closes the bracket even if reparenting throws.
                    doc.setBatchChange(element, true, true);
                    if (position != null && position != Position.NONE) {
                        if (changed) {
                            // If we're flowing it's an automatic move, so reset
                            // the extra positioning information (position, left, top)
                            Css.removeLocalStyleValue(element, 47);
                            Css.removeLocalStyleValue(element, 38);
                            Css.removeLocalStyleValue(element, 40);
                        } else {
                            // Tried to move something to an illegal position: beep
                            Toolkit.getDefaultToolkit().beep();
                        }
                    } else {
                        if (changed) {
                            // oldParent may have been replaced by the new parent above, so the
                            // stored left/top become relative to the positioned box the element
                            // now lives under.
                            Point p = translateCoordinates(oldParent, left, top);
                            int lt = p.x;
                            int tp = p.y;
                            Css.setLocalStyleValue(element, 47, "absolute");
                            String leftpx = Integer.toString(lt);
                            Css.setLocalStyleValue(element, 38, leftpx+"px");
                            String toppx = Integer.toString(tp);
                            Css.setLocalStyleValue(element, 40, toppx+"px");
                        }
                    }
                } finally {
                    doc.setBatchChange(element, false, true);
                }
            }
        } finally {
            doc.writeUnlock();
        }
    }

    /**
     * True only when the computed position is absolute or fixed; any other value, including none
     * computed, counts as flow.
     */
    private boolean isAbsolutelyPositioned(Element element) {
        // 47 is the CSS position property
        Value position = Css.getComputedStyle(element, 47);

        return position == CssValueConstants.ABSOLUTE_VALUE || position == CssValueConstants.FIXED_VALUE;
    }

    /** Compute drop parent for a non-flow CssBox. */
    private CssBox findGridParent(WebForm form, int left, int top, CssBox box) {
        // If we were already inside a <form> element, don't change this parent
        if (box.getParent() != null && box.getParent().getSourceElement() != null && box.getParent().getSourceElement().getTagName().equals(HtmlTag.FORM.name)) {
            return box.getParent();
        }
        
        // Takes the box found at the drop point, but prefers its first direct child with a FORM
        // tag, so drops land inside a form when one is there.
        CssBox newParent = form.getSelection().findBox(left, top);
        int count = newParent.getBoxCount();
        for (int i = 0; i < count; i++) {
            CssBox b = newParent.getBox(i);
            if (b.getTag() == HtmlTag.FORM) {
                return b;
            }
        }
        return newParent;
    }
    
    
    /**
     * Walks the positioning chain, preferring getPositionedBy over getParent, and subtracts the
     * absolute X/Y of the first positioned box met. Example: a positioned ancestor at (100, 50)
     * turns (130, 70) into (30, 20).
     */
    private Point translateCoordinates(CssBox box, int x, int y) {
        // Translate coordinates for the box
        while (box != null) {
            if (box.getBoxType().isPositioned()) {
                // This thing has a left/top bias - remove it
                x -= box.getAbsoluteX();
                y -= box.getAbsoluteY();
                break;
            }
            // Follows getPositionedBy when it is set and getParent otherwise. If the chain runs
            // out without reaching a positioned box, or box is null, the coordinates come back
            // unchanged.
            if (box.getPositionedBy() != null) {
                box =  box.getPositionedBy();
            } else {
                box = box.getParent();
            }
        }
        return new Point(x, y);
    }

    /**
     * Writes absolute left/top exactly as given, after optional snapping, with no translation into
     * a parent's coordinates. The caller must already hold the write lock.
     */
    public void moveTo(DesignerPane designer, Element element, LiveBean liveBean, int gridx, int gridy, boolean free) {
        Document doc = designer.getDocument();
        if (!free) {
            gridx = snapX(gridx);
            gridy = snapY(gridy);
        }
        assert doc.getWebForm().getModel().isWriteLocked();
        try {
            doc.setBatchChange(element, true, true);
            Css.setLocalStyleValue(element, 47, "absolute");
            String leftpx = Integer.toString(gridx);
            Css.setLocalStyleValue(element, 38, leftpx+"px");
            String toppx = Integer.toString(gridy);
            Css.setLocalStyleValue(element, 40, toppx+"px");
        } finally {
            doc.setBatchChange(element, false, true);
        }
    }

    /**
     * Each list entry is cast to CssBox despite the parameter name. The element gets a z-index one
     * below the lowest non-AUTO z among its siblings. Example: siblings 3, AUTO, 7 give 2. If no
     * sibling has a z, it gets 500.
     */
    public void back(WebForm webForm, ArrayList liveBeans) {
        Document doc = webForm.getDocument();
        try {
            doc.writeLock(NbBundle.getMessage(GridHandler.class, "SendToBack"));
            webForm.getMarkup();

            int n = liveBeans.size();
            for (int i = 0; i < n; i++) {
                CssBox box = (CssBox)liveBeans.get(i);
                Element element = box.getSourceElement();
                LiveBean bean = box.getLiveBean();
                assert bean != null;
                assert element != null;
                // AUTO marks a box without a z-index
                int z = CssBox.AUTO;
                CssBox parent = box.getParent();
                int children = parent.getBoxCount();
                for (int j = 0; j < children; j++) {
                    CssBox child = parent.getBox(j);
                    if (child != box) {
                        // While z is still AUTO, every sibling's value replaces it. After that,
                        // only smaller non-AUTO values do, so AUTO siblings never count toward the
                        // minimum.
                        if (z == CssBox.AUTO) {
                            z = child.getZ();
                        } else if (child.getZ() != CssBox.AUTO && child.getZ() < z) {
                            z = child.getZ();
                        }
                    }
                }
                if (z == CssBox.AUTO) {
                    z = 500;
                } else {
                    z = z-1;
                }
                try {
                    doc.setBatchChange(element, true, true);
                    // 55 is the CSS z-index property
                    Css.setLocalStyleValue(element, 55, Integer.toString(z));
                } finally {
                    doc.setBatchChange(element, false, true);
                }
            }
        } finally {
            doc.writeUnlock();
        }
    }

    /**
     * Mirror of back: the element gets one above the highest non-AUTO sibling z. Example: siblings
     * 3, AUTO, 7 give 8. If no sibling has a z, it gets 500.
     */
    public void front(WebForm webForm, ArrayList liveBeans) {
        Document doc = webForm.getDocument();
        try {
            doc.writeLock(NbBundle.getMessage(GridHandler.class, "BringToFront"));
            webForm.getMarkup();
            
            int n = liveBeans.size();

            for (int i = 0; i < n; i++) {
                CssBox box = (CssBox)liveBeans.get(i);
                Element element = box.getSourceElement();
                LiveBean bean = box.getLiveBean();
                assert bean != null;
                assert element != null;
                // AUTO marks a box without a z-index
                int z = CssBox.AUTO;
                CssBox parent = box.getParent();
                int children = parent.getBoxCount();
                for (int j = 0; j < children; j++) {
                    CssBox child = parent.getBox(j);
                    if (child != box) {
                        if (z == CssBox.AUTO) {
                            z = child.getZ();
                        } else if (child.getZ() != CssBox.AUTO && child.getZ() > z) {
                            z = child.getZ();        
                        }
                    }
                }
                if (z == CssBox.AUTO) {
                    z = 500;
                } else {
                    z = z+1;
                }
                try {
                    doc.setBatchChange(element, true, true);
                    // 55 is the CSS z-index property
                    Css.setLocalStyleValue(element, 55, Integer.toString(z));
                } finally {
                    doc.setBatchChange(element, false, true);
                }
            }
        } finally {
            doc.writeUnlock();
        }
    }

    /**
     * Places an element at loc, and sizes it too when size is given. A null loc returns at once.
     * The caller must hold the write lock, as the assert checks.
     */
    public void setPosition(DesignerPane designer, LiveBean liveBean, Element element, Point loc, Dimension size) {
        if (Log.err.isLoggable(1)) {
            Log.err.log("GridHandler.setPosition(" + element + ", " + loc + ")");
        }
        if (loc == null) {
            return;
        }
        Document doc = designer.getDocument();
        FacesModel facesModel = doc.getWebForm().getModel();
        facesModel.getMarkupUnit();
        
        // Should already be locked
        assert facesModel.isWriteLocked();

        int x = loc.x;
        int y = loc.y;
        // Snapping here depends only on the snap flag; there is no free override.
        int gridx = snapX(x);
        int gridy = snapY(y);

        // Translate the position into the coordinate system of the parent
        if (element.getParentNode() instanceof Element) {
            Element pe = (Element)element.getParentNode();
            CssBox pb = CssBox.getBox(pe);
            if (pb != null) {
                Point p = translateCoordinates(pb, gridx, gridy);
                gridx = p.x;
                gridy = p.y;
            }
        }

        try {
            doc.setBatchChange(element, true, true);
            Css.setLocalStyleValue(element, 47, "absolute");
            String leftpx = Integer.toString(gridx);
            Css.setLocalStyleValue(element, 38, leftpx+"px");
            String toppx = Integer.toString(gridy);
            Css.setLocalStyleValue(element, 40, toppx+"px");
            // A null size leaves width and height untouched.
            if (size != null) {
                // Set width and height
                if (!setLiveProperty(liveBean, "width", size.width)) {
                    Css.setLocalStyleValue(element, 54, Integer.toString(size.width)+"px");
                } else {
                    Css.removeLocalStyleValue(element, 54);
                }

                if (!setLiveProperty(liveBean, "height", size.height)) {
                    Css.setLocalStyleValue(element, 30, Integer.toString(size.height)+"px");
                } else {
                    Css.removeLocalStyleValue(element, 30);
                }
            }
            
            // Copies the rewritten style attribute into the bean's "style" property, when the bean
            // has one, so the bean matches the markup.
            String styles = element.getAttribute("style");
            assert styles != null;
            LiveProperty prop = liveBean.getProperty("style");
            if (prop != null) {
                prop.setValue(styles);
            }
        } finally {
            doc.setBatchChange(element, false, true);
        }
    }

    /**
     * Returns true only when the property exists and its declared type is exactly String or
     * primitive int. Any other type, such as Integer, returns false, so the caller falls back to
     * CSS.
     */
    private boolean setLiveProperty(LiveBean liveBean, String name, int value) {
        LiveProperty prop = liveBean.getProperty(name);

        if (prop != null) {
            Class propertyClass = prop.getPropertyDescriptor().getPropertyType();
            
            if (propertyClass == String.class) {
                prop.setValue(Integer.toString(value));
                return true;
            } else if (propertyClass == int.class) {
                prop.setValue(new Integer(value));
                return true;
            }
        }
        return false;
    }


    /**
     * Resizes an element to width × height and, when its left or top edge was dragged, repositions
     * it.
     */
    public void resize(DesignerPane designer, LiveBean liveBean, Element element,
                       int xdiff, boolean moveLeft, int ydiff, boolean moveTop,
                       int width, int height, boolean free) {

        Log.err.log("TODO: determine if the component is resizable!");
        
        Document doc = designer.getDocument();
        // xdiff and ydiff are used directly as the new left and top, snapped unless free.
        int left = xdiff;
        int top = ydiff;
        if (!free) {
            left = snapX(xdiff);
            top = snapY(ydiff);
        }

        // Read before the write lock is taken, from the style as it stands before this resize.
        boolean absPos = isAbsolutelyPositioned(element);

        try {
            doc.writeLock(NbBundle.getMessage(GridHandler.class, "ResizeComponent"));
            doc.getWebForm().getModel().getMarkupUnit();

            doc.setBatchChange(element, true, false);
            
            // Only absolutely positioned elements have left/top rewritten, and only for the edges
            // that moved. Flow elements just get the new size.
            if (absPos && (moveLeft | moveTop)) {
                Css.setLocalStyleValue(element, 47, "absolute");
                if (moveLeft) {
                    String leftpx = Integer.toString(left);
                    Css.setLocalStyleValue(element, 38, leftpx+"px");
                }
                if (moveTop) {
                    String toppx = Integer.toString(top);
                    Css.setLocalStyleValue(element, 40, toppx+"px");
                }
            }

            if (!setLiveProperty(liveBean, "width", width)) {
                Css.setLocalStyleValue(element, 54, Integer.toString(width)+"px");
            } else {
                Css.removeLocalStyleValue(element, 54);
            }

            if (!setLiveProperty(liveBean, "height", height)) {
                Css.setLocalStyleValue(element, 30, Integer.toString(height)+"px");
            } else {
                Css.removeLocalStyleValue(element, 30);
            }
            
            String styles = element.getAttribute("style");
            assert styles != null;
            LiveProperty prop = liveBean.getProperty("style");
            if (prop != null) {
                prop.setValue(styles);
            }
        } finally {
            // The batch is closed before the lock is released.
            doc.setBatchChange(element, false, false);
            doc.writeUnlock();
        }
    }
    
    /**
     * For a form component the check runs on its parent bean; a form with no parent gives false.
     * Also false when the bean has no element, and otherwise true only when the computed display
     * is the grid value.
     */
    public boolean isGridContext(LiveBean liveBean, MarkupPosition store) {
        Object component = liveBean.getInstance();
        if (component instanceof UIForm ||
            component instanceof Form) {
            liveBean = liveBean.getBeanParent(); // Form -- work at the parent level!
            if (liveBean == null) {
                return false;
            }
        }
        Element element = FacesSupport.getElement(liveBean);
        if (element == null) {
            return false;
        }
        // 56 is the CSS display property
        Value position = Css.getComputedStyle(element, 56);
        return position == CssValueConstants.GRID_VALUE;
    }

}
