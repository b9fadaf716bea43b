// Stand-in for the IDE platform's org.openide.nodes.Node: only the members this project calls.
package org.openide.nodes;

public abstract class Node {
    protected Node() {
    }

    public static interface Cookie {
    }
}
