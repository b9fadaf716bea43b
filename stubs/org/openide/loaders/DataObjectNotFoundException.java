// Stand-in for the IDE platform's org.openide.loaders.DataObjectNotFoundException: only the members this project calls.
package org.openide.loaders;

import java.io.IOException;
import org.openide.filesystems.FileObject;

public class DataObjectNotFoundException extends IOException {
    public DataObjectNotFoundException(FileObject fo) {
        super(String.valueOf(fo.getFile()));
    }
}
