// Stand-in for the IDE platform's org.openide.ErrorManager: only the members this project calls.
package org.openide;

/**
 * Ignores level, unlike the platform; any value for the property named after this manager enables
 * logging.
 */
public class ErrorManager {
    private static final ErrorManager DEFAULT = new ErrorManager("org.openide.ErrorManager"); // NOI18N
    private final String name;

    private ErrorManager(String name) {
        this.name = name;
    }

    public static ErrorManager getDefault() {
        return DEFAULT;
    }

    public ErrorManager getInstance(String name) {
        return new ErrorManager(name);
    }

    public void notify(Throwable t) {
        t.printStackTrace();
    }

    public boolean isLoggable(int level) {
        return System.getProperty(name) != null;
    }

    public void log(String s) {
        if (isLoggable(1)) {
            System.err.println(s);
        }
    }
}
