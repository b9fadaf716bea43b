/*
 * Holds the grid show, snap and size settings in one shared instance that is created on first use.
 * Each setter stores the new value before it fires a PropertyChangeEvent, so a listener that reads
 * the getter sees the change. PropertyChangeSupport sends no event when the old and new values are
 * equal.
 */
package com.sun.rave.designer;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The designer's grid settings.
 */
public class DesignerSettings {
    private static DesignerSettings instance;

    private PropertyChangeSupport support = new PropertyChangeSupport(this);
    private boolean gridShow = true;
    private boolean gridSnap = true;
    /**
     * The default grid cell is 24 by 24.
     */
    private int gridWidth = 24;
    private int gridHeight = 24;

    public static DesignerSettings getInstance() {
        if (instance == null)
            instance = new DesignerSettings();
        return instance;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        support.addPropertyChangeListener(l);
    }

    public boolean getGridShow() {
        return gridShow;
    }

    public void setGridShow(boolean gridShow) {
        boolean old = this.gridShow;
        this.gridShow = gridShow;
        // Listeners must match these event names exactly, including the leading digit.
        support.firePropertyChange("1gridShow", old, gridShow); // NOI18N
    }

    public boolean getGridSnap() {
        return gridSnap;
    }

    public void setGridSnap(boolean gridSnap) {
        boolean old = this.gridSnap;
        this.gridSnap = gridSnap;
        support.firePropertyChange("2gridSnap", old, gridSnap); // NOI18N
    }

    public int getGridWidth() {
        return gridWidth;
    }

    public void setGridWidth(int gridWidth) {
        int old = this.gridWidth;
        this.gridWidth = gridWidth;
        support.firePropertyChange("3gridWidth", old, gridWidth); // NOI18N
    }

    public int getGridHeight() {
        return gridHeight;
    }

    public void setGridHeight(int gridHeight) {
        int old = this.gridHeight;
        this.gridHeight = gridHeight;
        support.firePropertyChange("4gridHeight", old, gridHeight); // NOI18N
    }
}
