package com.sun.rave.designer;

import org.openide.nodes.Node;

/**
 * Put on a page's DataObject: gives the page's web form, created on first use.
 */
public interface DesignViewsCookie extends Node.Cookie {
    WebForm getWebForm();
}
