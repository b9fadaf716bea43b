package com.sun.rave.text;

import com.sun.rave.designer.WebForm;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The designer's view of a page's DOM, edited under its model's write lock.
 */
public class Document {
    private WebForm webform;

    public Document(WebForm webform) {
        this.webform = webform;
    }

    public WebForm getWebForm() {
        return webform;
    }

    public Element getBody() {
        return webform.getModel().getLiveUnit().getRootBean().getElement();
    }

    public void writeLock(String description) {
        webform.getModel().writeLock(description);
    }

    public void writeUnlock() {
        webform.getModel().writeUnlock();
    }

    /**
     * Moves the element to child offset of the position's node. False for an illegal place:
     * not under an element, or inside the element itself.
     */
    public boolean reparent(Element element, Position pos) {
        Node parent = pos.getNode();
        if (!(parent instanceof Element))
            return false;
        for (Node n = parent; n != null; n = n.getParentNode())
            if (n == element)
                return false;
        parent.insertBefore(element, parent.getChildNodes().item(pos.getOffset()));
        return true;
    }

    /**
     * Marks the start and end of a batch of changes to one element. The changes are already
     * gathered by the write lock, which syncs once at its release.
     */
    public void setBatchChange(Element element, boolean start, boolean notify) {
    }
}
