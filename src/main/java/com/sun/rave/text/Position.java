package com.sun.rave.text;

import org.w3c.dom.Node;

/**
 * A place in the page DOM: child or character offset within a node.
 */
public class Position {
    public static final Position NONE = new Position(null, -1);

    private Node node;
    private int offset;

    public Position(Node node, int offset) {
        this.node = node;
        this.offset = offset;
    }

    public Node getNode() {
        return node;
    }

    public int getOffset() {
        return offset;
    }
}
