// Stand-in for the IDE platform's org.openide.windows.WindowManager: only the members this project calls.
package org.openide.windows;

public class WindowManager {
    private static final WindowManager DEFAULT = new WindowManager();
    private final Workspace workspace = new Workspace();

    public static WindowManager getDefault() {
        return DEFAULT;
    }

    public Workspace getCurrentWorkspace() {
        return workspace;
    }
}
