package com.sun.beans2.live.markup;

import org.w3c.dom.Element;

/**
 * A place in the markup: under a parent element, before one of its children, or at its end
 * when that child is null.
 */
public class MarkupPosition {
    private Element parent;
    private Element before;

    public MarkupPosition(Element parent, Element before) {
        this.parent = parent;
        this.before = before;
    }

    public Element getParent() {
        return parent;
    }

    public Element getBefore() {
        return before;
    }
}
