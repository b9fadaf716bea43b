// Stand-in for the IDE platform's org.openide.windows.Workspace: only the members this project calls.
package org.openide.windows;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class Workspace {
    private final Map modes = new HashMap();

    public Mode findMode(String name) {
        return (Mode) modes.get(name);
    }

    public Mode createMode(String name, String displayName, URL icon) {
        Mode m = new Mode(displayName);
        modes.put(name, m);
        return m;
    }
}
