// Stand-in for the IDE platform's org.openide.windows.Mode: only the members this project calls.
package org.openide.windows;

public class Mode {
    final String displayName;
    Object constraints;
    String frameType;

    Mode(String displayName) {
        this.displayName = displayName;
    }

    public void setFrameType(String type) {
        frameType = type;
    }

    public void setConstraints(Object constraints) {
        this.constraints = constraints;
    }

    public void dockInto(TopComponent c) {
        c.mode = this;
    }
}
