/*
 * Keeps a static list of project state listeners and announces projects opening and closing to
 * them. open builds the project and tells each listener projectOpened; close tells each
 * projectClosing, closes the project's faces models, then tells each projectClosed.
 */
package com.sun.rave.project.model;

import com.sun.rave.insync.models.FacesModelSet;

import java.io.File;
import java.util.ArrayList;

/**
 * The open projects, and the listeners told when one opens or closes.
 */
public class Portfolio {
    /**
     * Registration order is call order; a listener added twice is called twice.
     */
    private static ArrayList listeners = new ArrayList();

    public static void addProjectStateListener(ProjectStateListener l) {
        listeners.add(l);
    }

    public static WebAppProject open(File directory) {
        WebAppProject project = new WebAppProject(directory);
        ProjectStateEvent e = new ProjectStateEvent(project);
        // Copied to an array first, so a listener that registers another during the calls does not
        // change this round.
        ProjectStateListener[] ls = getListeners();
        for (int i = 0; i < ls.length; i++)
            ls[i].projectOpened(e);
        return project;
    }

    public static void close(WebAppProject project) {
        ProjectStateEvent e = new ProjectStateEvent(project);
        ProjectStateListener[] ls = getListeners();
        for (int i = 0; i < ls.length; i++)
            ls[i].projectClosing(e);
        FacesModelSet.close(project);
        for (int i = 0; i < ls.length; i++)
            ls[i].projectClosed(e);
    }

    private static ProjectStateListener[] getListeners() {
        return (ProjectStateListener[])listeners.toArray(new ProjectStateListener[listeners.size()]);
    }
}
