package com.sun.rave.css2;

import com.sun.beans2.live.LiveBean;
import com.sun.beans2.live.markup.MarkupLiveBean;
import com.sun.rave.designer.WebForm;
import com.sun.rave.insync.faces.MarkupBean;

import org.w3c.dom.Element;

/**
 * Joins live beans and the page markup.
 */
public class FacesSupport {
    /** The bean's element: the body for a page's root bean, null for another root. */
    public static Element getElement(LiveBean bean) {
        return ((MarkupLiveBean)bean).getElement();
    }

    public static MarkupBean getMarkupBean(LiveBean bean) {
        return ((MarkupLiveBean)bean).getMarkupBean();
    }

    /** A context's root bean is special: it is never copied or deleted. */
    public static boolean isSpecialBean(WebForm webform, LiveBean bean) {
        return bean.getBeanParent() == null;
    }
}
