/*
 * Carries an array of LiveBean objects through AWT data transfer, offering the array under
 * LIVEBEAN_FLAVOR and an empty string under the plain string flavor.
 */
package com.sun.rave.designer;

import com.sun.beans2.live.LiveBean;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

public class LiveBeanTransferable implements Transferable {

    public static final DataFlavor LIVEBEAN_FLAVOR = new LiveBeanDataFlavor();
    private LiveBean[] beans;

    public LiveBeanTransferable(LiveBean[] beans) {
        this.beans = beans;
    }

    /**
     * Flavors are compared by identity, so only the shared flavor instances match; any other
     * flavor returns null.
     */
    public Object getTransferData(DataFlavor flavor) {
        if (flavor == LIVEBEAN_FLAVOR) {
            return beans;
        } else if (flavor == DataFlavor.stringFlavor) {
            return "";
        }
        return null;
    }

    public LiveBean[] getBeans() {
        return beans;
    }

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] { LIVEBEAN_FLAVOR, DataFlavor.stringFlavor };
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return ((flavor == LIVEBEAN_FLAVOR) || (flavor == DataFlavor.stringFlavor));
    }

    public String toString() {
        // The array is concatenated with its default object text, not its contents.
        return "[LiveBeanTransferable beans:" + beans + "]"; // NOI18N
    }
}
