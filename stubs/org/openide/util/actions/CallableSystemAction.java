// Stand-in for the IDE platform's org.openide.util.actions.CallableSystemAction: only the members this project calls.
package org.openide.util.actions;

import org.openide.util.HelpCtx;

public abstract class CallableSystemAction {
    public abstract void performAction();

    public abstract String getName();

    public abstract HelpCtx getHelpCtx();

    protected String iconResource() {
        return null;
    }

    protected boolean asynchronous() {
        return true;
    }
}
