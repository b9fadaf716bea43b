package com.sun.rave.designer;

import com.sun.beans2.live.LiveBean;

import java.awt.datatransfer.DataFlavor;

/**
 * The flavor of live beans (a LiveBean[]) moved inside this JVM.
 */
public class LiveBeanDataFlavor extends DataFlavor {
    public LiveBeanDataFlavor() {
        super(javaJVMLocalObjectMimeType + "; class=\"" + LiveBean[].class.getName() + "\"", "Live Beans"); // NOI18N
    }
}
