package com.sun.rave.insync.faces;

import org.w3c.dom.Element;

/**
 * A bean declared by a markup element.
 */
public class MarkupBean {
    private Element element;

    public MarkupBean(Element element) {
        this.element = element;
    }

    public Element getElement() {
        return element;
    }
}
