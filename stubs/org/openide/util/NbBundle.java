// Stand-in for the IDE platform's org.openide.util.NbBundle: only the members this project calls.
package org.openide.util;

import java.util.Locale;
import java.util.ResourceBundle;

public class NbBundle {
    public static String getMessage(Class clazz, String key) {
        String pkg = clazz.getPackage().getName();
        return ResourceBundle.getBundle(pkg + ".Bundle", Locale.getDefault(), clazz.getClassLoader()).getString(key); // NOI18N
    }
}
