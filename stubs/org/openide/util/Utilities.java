// Stand-in for the IDE platform's org.openide.util.Utilities: only the members this project calls.
package org.openide.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

public class Utilities {
    public static Image loadImage(String resource) {
        URL url = Utilities.class.getClassLoader().getResource(resource);
        return url == null ? null : Toolkit.getDefaultToolkit().getImage(url);
    }
}
