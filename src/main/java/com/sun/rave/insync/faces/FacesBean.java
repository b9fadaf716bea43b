package com.sun.rave.insync.faces;

import org.w3c.dom.Element;

/**
 * A bean declared by a JSF component tag.
 */
public class FacesBean extends MarkupBean {
    public FacesBean(Element element) {
        super(element);
    }
}
