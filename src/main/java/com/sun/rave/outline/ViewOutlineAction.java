/*
 * Opens and focuses the single outline component, docking it into a "structure" mode on the right
 * of the current workspace and creating that mode if it is absent. performAction defers the work
 * to the event thread and uses a volatile flag to drop calls made while a show is still pending.
 * front only asks for visibility when the component is not already showing.
 */
package com.sun.rave.outline;

import javax.swing.SwingUtilities;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;
import org.openide.windows.Mode;
import org.openide.windows.WindowManager;
import org.openide.windows.Workspace;

/**
 * Shows the outline explorer window
 */
public final class ViewOutlineAction extends CallableSystemAction {
    
    /** Blocks repeated execution 
     */
    private volatile boolean block = false;
    
    public void performAction() {
        if (block)
            return;
        block = true;
        // The flag clears only after show has run, so invocations before then are ignored.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                show();
                block = false;
            }
        });
    }

    public static void front() {
        OutlineTopComp c = OutlineTopComp.getInstance();
        if (c.isShowing())
            return;
        c.requestVisible();
    }
    
    static void show() {
        OutlineTopComp c = OutlineTopComp.getInstance();
        Workspace w = WindowManager.getDefault().getCurrentWorkspace();
        // The mode is looked up by name first, so repeated shows reuse one mode rather than
        // creating duplicates.
        Mode m = w.findMode("structure"); // NOI18N
        if (m == null) { 
            m = w.createMode(
                "structure", // NOI18N
                "Application Outline", // NOI18N
                null
            );
            m.setFrameType("desktop"); // NOI18N
            m.setConstraints("right"); // NOI18N
        }
        m.dockInto(c);
        c.open(w);
        c.requestVisible();
        c.requestFocus();
    }
    
    public String getName() {
        return NbBundle.getMessage(ViewOutlineAction.class, "ViewOutline"); // NOI18N
    }

    protected String iconResource () {
        return "com/sun/rave/designer/app-outline-tab.png";  // NOI18N
    }
    
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
    /** Runs performAction synchronously in the calling thread
     */    
    protected boolean asynchronous() {
        return false;
    }
}
