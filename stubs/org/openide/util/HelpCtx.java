// Stand-in for the IDE platform's org.openide.util.HelpCtx: only the members this project calls.
package org.openide.util;

public class HelpCtx {
    public static final HelpCtx DEFAULT_HELP = new HelpCtx("default"); // NOI18N

    public HelpCtx(String helpID) {
    }
}
