package com.sun.rave.css2;

import com.sun.beans2.live.LiveBean;
import com.sun.rave.insync.live.LiveUnit;
import com.sun.rave.insync.markup.HtmlTag;
import com.sun.rave.insync.markup.css.CssValueConstants;

import java.awt.Rectangle;

import org.apache.batik.css.engine.value.Value;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the page renderer's boxes: one box per element of the page body, placed by its
 * inline style alone (left, top, width, height; no flow layout). Everything is read from the
 * DOM when asked, so the boxes follow each change of the page.
 */
public class CssBox {
    /** Marks a box without a z-index. */
    public static final int AUTO = 2147483646;
    private static final String BOX_KEY = "cssBox"; // NOI18N

    private Element element;

    private CssBox(Element element) {
        this.element = element;
    }

    public static CssBox getBox(Element element) {
        CssBox box = (CssBox)element.getUserData(BOX_KEY);
        if (box == null) {
            box = new CssBox(element);
            element.setUserData(BOX_KEY, box, null);
        }
        return box;
    }

    /** Null for the body's box. */
    public CssBox getParent() {
        Node parent = element.getParentNode();
        return "body".equals(element.getLocalName()) || !(parent instanceof Element) ? null : getBox((Element)parent); // NOI18N
    }

    public Element getSourceElement() {
        return element;
    }

    public int getBoxCount() {
        int count = 0;
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                count++;
        return count;
    }

    public CssBox getBox(int index) {
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && index-- == 0)
                return getBox((Element)n);
        throw new IndexOutOfBoundsException("" + index); // NOI18N
    }

    public HtmlTag getTag() {
        return HtmlTag.FORM.name.equals(element.getLocalName()) ? HtmlTag.FORM : null;
    }

    public BoxType getBoxType() {
        Value position = Css.getComputedStyle(element, 47);
        return position != null && (isAbsolute() || position.getStringValue().equals("relative")) // NOI18N
            ? BoxType.POSITIONED : BoxType.NORMAL;
    }

    private boolean isAbsolute() {
        Value position = Css.getComputedStyle(element, 47);
        return position == CssValueConstants.ABSOLUTE_VALUE || position == CssValueConstants.FIXED_VALUE;
    }

    /** An absolute box's containing box: its nearest positioned ancestor, else the body's box. */
    public CssBox getPositionedBy() {
        if (!isAbsolute())
            return null;
        CssBox box = getParent();
        while (box.getParent() != null && !box.getBoxType().isPositioned())
            box = box.getParent();
        return box;
    }

    public int getAbsoluteX() {
        if (isAbsolute())
            return getPositionedBy().getAbsoluteX() + length(38, 0);
        return getParent() == null ? 0 : getParent().getAbsoluteX();
    }

    public int getAbsoluteY() {
        if (isAbsolute())
            return getPositionedBy().getAbsoluteY() + length(40, 0);
        return getParent() == null ? 0 : getParent().getAbsoluteY();
    }

    /** The box on the page; a size its style does not give is 120 x 24, the body's 800 x 600. */
    public Rectangle getBounds() {
        boolean body = getParent() == null;
        return new Rectangle(getAbsoluteX(), getAbsoluteY(), length(54, body ? 800 : 120), length(30, body ? 600 : 24));
    }

    public LiveBean getLiveBean() {
        return LiveUnit.getBean(element);
    }

    public int getZ() {
        return length(55, AUTO);
    }

    private int length(int property, int dflt) {
        Value v = Css.getComputedStyle(element, property);
        try {
            return v == null ? dflt : (int)Double.parseDouble(v.getStringValue().replaceAll("[a-z%]+$", "")); // NOI18N
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** How a box is laid out. */
    public static class BoxType {
        public static final BoxType POSITIONED = new BoxType(true);
        public static final BoxType NORMAL = new BoxType(false);

        private boolean positioned;

        private BoxType(boolean positioned) {
            this.positioned = positioned;
        }

        /** Absolute, fixed or relative. */
        public boolean isPositioned() {
            return positioned;
        }
    }
}
