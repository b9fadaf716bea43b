// Stand-in for the IDE platform's org.openide.loaders.DataObject: only the members this project calls.
package org.openide.loaders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.openide.filesystems.FileObject;
import org.openide.nodes.Node;

public class DataObject {
    /**
     * Found objects live in this static map for the JVM's life, unlike the platform's weakly held
     * pool.
     */
    private static final Map objects = new HashMap();
    private final List cookies = new ArrayList();

    public static synchronized DataObject find(FileObject fo) throws DataObjectNotFoundException {
        if (!fo.getFile().exists()) {
            throw new DataObjectNotFoundException(fo);
        }
        DataObject d = (DataObject) objects.get(fo);
        if (d == null) {
            d = new DataObject();
            objects.put(fo, d);
        }
        return d;
    }

    public Node.Cookie getCookie(Class type) {
        for (Iterator it = cookies.iterator(); it.hasNext();) {
            Object c = it.next();
            if (type.isInstance(c)) {
                return (Node.Cookie) c;
            }
        }
        return null;
    }

    public void addCookie(Node.Cookie cookie) {
        cookies.add(cookie);
    }
}
