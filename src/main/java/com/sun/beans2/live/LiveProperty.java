package com.sun.beans2.live;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

import org.openide.ErrorManager;
import org.w3c.dom.Element;

/**
 * One property of a live bean: read from the instance; written to the instance and to the
 * attribute of the same name on the bean's element, when it has one.
 */
public class LiveProperty {
    private Object instance;
    private Element element;
    private PropertyDescriptor descriptor;

    public LiveProperty(Object instance, Element element, PropertyDescriptor descriptor) {
        this.instance = instance;
        this.element = element;
        this.descriptor = descriptor;
    }

    public PropertyDescriptor getPropertyDescriptor() {
        return descriptor;
    }

    public Object getValue() {
        Method read = descriptor.getReadMethod();
        if (read == null)
            return null;
        try {
            return read.invoke(instance, new Object[0]);
        } catch (Exception e) {
            ErrorManager.getDefault().notify(e);
            return null;
        }
    }

    public void setValue(Object value) {
        Method write = descriptor.getWriteMethod();
        try {
            if (write != null)
                write.invoke(instance, new Object[] { value });
        } catch (Exception e) {
            ErrorManager.getDefault().notify(e);
        }
        if (element != null) {
            if (value == null)
                element.removeAttribute(descriptor.getName());
            else
                element.setAttribute(descriptor.getName(), value.toString());
        }
    }
}
