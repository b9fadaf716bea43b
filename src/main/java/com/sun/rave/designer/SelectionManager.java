package com.sun.rave.designer;

import com.sun.beans2.live.LiveBean;
import com.sun.rave.css2.CssBox;
import com.sun.rave.css2.FacesSupport;
import com.sun.rave.outline.OutlineTopComp;
import com.sun.rave.text.DesignerCaret;
import com.sun.rave.text.Document;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.event.MouseInputAdapter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * The beans selected in one web form, and the mouse handling that selects and drags them.
 */
public class SelectionManager {
    private WebForm webform;
    private ArrayList selected = new ArrayList();
    private MouseHandler mouseHandler = new MouseHandler();

    SelectionManager(WebForm webform) {
        this.webform = webform;
    }

    /** Selects the beans, dropping the caret; the outline follows when updateOutline is set. */
    public void setSelected(LiveBean[] beans, boolean updateOutline) {
        selected = new ArrayList(Arrays.asList(beans));
        webform.getPane().setCaret(null);
        webform.getPane().repaint();
        if (updateOutline)
            OutlineTopComp.getInstance().selectBeans(beans);
    }

    public boolean isSelected(LiveBean bean) {
        return selected.contains(bean);
    }

    public MouseHandler getMouseHandler() {
        return mouseHandler;
    }

    /** The deepest box at the point, else the body's box. */
    public CssBox findBox(int x, int y) {
        CssBox body = CssBox.getBox(webform.getDocument().getBody());
        CssBox box = findBox(body, x, y);
        return box != null ? box : body;
    }

    private static CssBox findBox(CssBox parent, int x, int y) {
        for (int i = parent.getBoxCount() - 1; i >= 0; i--) {
            CssBox child = parent.getBox(i);
            CssBox found = findBox(child, x, y);
            if (found != null)
                return found;
            if (child.getBounds().contains(x, y))
                return child;
        }
        return null;
    }

    /**
     * Gives a typed key to the one selected bean's default property, when its BeanInfo names a
     * writable String one. False when there is none.
     */
    public boolean focusDefaultProperty(ActionEvent e) {
        if (selected.size() != 1)
            return false;
        LiveBean bean = (LiveBean)selected.get(0);
        BeanInfo info = bean.getBeanInfo();
        if (info.getDefaultPropertyIndex() == -1)
            return false;
        PropertyDescriptor pd = info.getPropertyDescriptors()[info.getDefaultPropertyIndex()];
        if (pd.getWriteMethod() == null || pd.getPropertyType() != String.class)
            return false;
        Document doc = webform.getDocument();
        doc.writeLock(pd.getName());
        try {
            bean.getProperty(pd.getName()).setValue(e.getActionCommand());
        } finally {
            doc.writeUnlock();
        }
        return true;
    }

    /** Puts the caret at the end of the text that the one selected bean's element holds. */
    public void handleDoubleClick(boolean fromKeyboard) {
        if (selected.size() != 1)
            return;
        Element element = FacesSupport.getElement((LiveBean)selected.get(0));
        for (Node n = element == null ? null : element.getLastChild(); n != null; n = n.getPreviousSibling()) {
            if (n instanceof Text && n.getNodeValue().trim().length() > 0) {
                webform.getPane().setCaret(new DesignerCaret((Text)n, ((Text)n).getLength()));
                return;
            }
        }
    }

    /**
     * A press selects the bean under the pointer; dragging selected boxes and releasing moves
     * them through the grid handler (free with Ctrl).
     */
    public class MouseHandler extends MouseInputAdapter {
        private Point pressed;
        private Point current;

        public void mousePressed(MouseEvent e) {
            webform.getPane().requestFocusInWindow();
            LiveBean bean = findBox(e.getX() - DesignerPane.getAdjustX(), e.getY() - DesignerPane.getAdjustY()).getLiveBean();
            if (bean == null || bean.getBeanParent() == null)
                setSelected(new LiveBean[0], true);
            else if (!isSelected(bean))
                setSelected(new LiveBean[] { bean }, true);
            pressed = selected.isEmpty() ? null : e.getPoint();
            current = null;
        }

        public void mouseDragged(MouseEvent e) {
            if (pressed == null)
                return;
            current = e.getPoint();
            webform.getPane().repaint();
        }

        public void mouseReleased(MouseEvent e) {
            Point d = getDragDelta();
            boolean dragged = current != null;
            pressed = current = null;
            if (!dragged)
                return;
            ArrayList elements = new ArrayList();
            ArrayList bounds = new ArrayList();
            ArrayList boxes = new ArrayList();
            for (int i = 0; i < selected.size(); i++) {
                CssBox box = CssBox.getBox(FacesSupport.getElement((LiveBean)selected.get(i)));
                elements.add(box.getSourceElement());
                bounds.add(box.getBounds());
                boxes.add(box);
            }
            GridHandler.getInstance().move(webform.getPane(), selected, elements, bounds, boxes, null,
                                           d.x, d.y, e.isControlDown());
        }

        /** How far the selected boxes have been dragged; (0, 0) when no drag is going on. */
        public Point getDragDelta() {
            return current == null ? new Point() : new Point(current.x - pressed.x, current.y - pressed.y);
        }

        /** Cancels the drag in progress; true when there was one. */
        public boolean escape() {
            if (current == null)
                return false;
            pressed = current = null;
            webform.getPane().repaint();
            return true;
        }
    }
}
