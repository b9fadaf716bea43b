// Stand-in for the IDE platform's org.openide.filesystems.FileObject: only the members this project calls.
package org.openide.filesystems;

import java.io.File;

public class FileObject {
    private final File file;

    public FileObject(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public boolean equals(Object o) {
        return o instanceof FileObject && ((FileObject) o).file.getAbsolutePath().equals(file.getAbsolutePath());
    }

    public int hashCode() {
        return file.getAbsolutePath().hashCode();
    }
}
