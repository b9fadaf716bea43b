/*
 * Pairs a component instance with its MarkupBean and context, and is also a Swing TreeNode built
 * from the parent and children fields that place sets. BeanInfo and properties are looked up
 * through the Introspector on every call. The tree methods read the children list directly.
 */
package com.sun.beans2.live.markup;

import com.sun.beans2.live.LiveBean;
import com.sun.beans2.live.LiveContext;
import com.sun.beans2.live.LiveProperty;
import com.sun.rave.insync.faces.MarkupBean;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

import org.w3c.dom.Element;

/**
 * The live bean of one markup element, or the root bean of a context. The beans are also the
 * nodes of the outline's trees.
 */
public class MarkupLiveBean implements LiveBean, TreeNode {
    private LiveContext context;
    private MarkupBean markupBean;
    private Object instance;
    String instanceName;
    MarkupLiveBean parent;
    ArrayList children = new ArrayList();

    public MarkupLiveBean(LiveContext context, MarkupBean markupBean, Object instance) {
        this.context = context;
        this.markupBean = markupBean;
        this.instance = instance;
    }

    /** Sets the name and parent that a sync of the context found; the children are refilled. */
    public void place(String instanceName, MarkupLiveBean parent) {
        this.instanceName = instanceName;
        this.parent = parent;
        // Clearing here means a parent must be placed before its children, or their entries are
        // lost. Placing a bean twice under one parent lists it twice.
        children.clear();
        if (parent != null)
            parent.children.add(this);
    }

    public BeanInfo getBeanInfo() {
        try {
            return Introspector.getBeanInfo(instance.getClass());
        } catch (IntrospectionException e) {
            // The IntrospectionException is rethrown unchecked, because the LiveBean method
            // declares no checked exception.
            throw new IllegalStateException(e.toString());
        }
    }

    public String getInstanceName() {
        return instanceName;
    }

    public LiveProperty getProperty(String name) {
        PropertyDescriptor[] pds = getBeanInfo().getPropertyDescriptors();
        for (int i = 0; i < pds.length; i++) {
            // Each call builds a new LiveProperty on the current element; a name that matches no
            // descriptor falls through to null.
            if (pds[i].getName().equals(name))
                return new LiveProperty(instance, getElement(), pds[i]);
        }
        return null;
    }

    public Object getInstance() {
        return instance;
    }

    public LiveBean getBeanParent() {
        return parent;
    }

    public LiveContext getContext() {
        return context;
    }

    public MarkupBean getMarkupBean() {
        return markupBean;
    }

    /** Null for the root bean of a context that is not a page. */
    public Element getElement() {
        return markupBean == null ? null : markupBean.getElement();
    }

    public TreeNode getChildAt(int index) {
        return (TreeNode)children.get(index);
    }

    public int getChildCount() {
        return children.size();
    }

    public TreeNode getParent() {
        return parent;
    }

    public int getIndex(TreeNode node) {
        return children.indexOf(node);
    }

    public boolean getAllowsChildren() {
        return true;
    }

    public boolean isLeaf() {
        // A bean with no children is a leaf, although getAllowsChildren is always true.
        return children.isEmpty();
    }

    public Enumeration children() {
        return Collections.enumeration(children);
    }

    public String toString() {
        // Serves as the tree label; it is null until place runs.
        return instanceName;
    }
}
