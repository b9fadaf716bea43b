/*
 * Test fixture that copies examples/webapp into a fresh temporary folder for each instance, so
 * each test edits its own files. open builds the faces model set and flushes the event queue so
 * the work it queued finishes. page, context and bean then reach a page's web form, a context by
 * display name and a bean by instance name, and file reads a project file back as text.
 */
package com.sun.rave;

import com.sun.beans2.live.markup.MarkupLiveBean;
import com.sun.rave.designer.DesignViewsCookie;
import com.sun.rave.designer.WebForm;
import com.sun.rave.insync.live.LiveUnit;
import com.sun.rave.insync.models.FacesModelSet;
import com.sun.rave.project.model.WebAppProject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;

/** The sample project copied to a temporary folder, and ways into it for the tests. */
public class SampleProject {
    public final File dir;

    public SampleProject() throws IOException {
        // The source path is relative to the working directory the tests run in.
        dir = Files.createTempDirectory("webapp").toFile(); // NOI18N
        copy(new File("examples/webapp"), dir); // NOI18N
    }

    /**
     * Recursive copy. from must be a directory, since listFiles returns null otherwise, and no
     * target may exist yet, since Files.copy will not overwrite.
     */
    private static void copy(File from, File to) throws IOException {
        File[] files = from.listFiles();
        for (int i = 0; i < files.length; i++) {
            File target = new File(to, files[i].getName());
            if (files[i].isDirectory()) {
                target.mkdir();
                copy(files[i], target);
            } else {
                Files.copy(files[i].toPath(), target.toPath());
            }
        }
    }

    /** Runs what the event thread has queued. */
    public static void flush() throws Exception {
        // The queue runs events in order, so once this empty task has run, everything queued
        // before it has run too.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    /** Opens the project's models and waits for its contexts. */
    public FacesModelSet open() throws Exception {
        FacesModelSet set = FacesModelSet.getInstance(new WebAppProject(dir));
        flush();
        return set;
    }

    /**
     * Linear search by display name; null if none matches.
     */
    public static LiveUnit context(FacesModelSet set, String name) {
        for (int i = 0; i < set.getContexts().length; i++)
            if (set.getContexts()[i].getDisplayName().equals(name))
                return (LiveUnit)set.getContexts()[i];
        return null;
    }

    public WebForm page(String name) throws Exception {
        return ((DesignViewsCookie)DataObject.find(new FileObject(new File(dir, name + ".jsp"))) // NOI18N
            .getCookie(DesignViewsCookie.class)).getWebForm();
    }

    /**
     * Depth-first with the parent checked before its children; the first match wins, and the
     * result is null if none matches.
     */
    public static MarkupLiveBean bean(MarkupLiveBean parent, String name) {
        if (name.equals(parent.getInstanceName()))
            return parent;
        for (int i = 0; i < parent.getChildCount(); i++) {
            MarkupLiveBean found = bean((MarkupLiveBean)parent.getChildAt(i), name);
            if (found != null)
                return found;
        }
        return null;
    }

    public String file(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8"); // NOI18N
    }
}
