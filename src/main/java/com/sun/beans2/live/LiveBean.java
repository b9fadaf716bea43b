package com.sun.beans2.live;

import java.beans.BeanInfo;

/**
 * A bean living in a context: a component instance together with its instance name, its parent
 * bean and the context that holds it.
 */
public interface LiveBean {
    /** The Introspector's BeanInfo of the instance's class. */
    BeanInfo getBeanInfo();
    String getInstanceName();
    /** Null when the BeanInfo names no such property. */
    LiveProperty getProperty(String name);
    Object getInstance();
    /** Null for a context's root bean. */
    LiveBean getBeanParent();
    LiveContext getContext();
}
