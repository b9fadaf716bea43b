/*
 * Project life-cycle callbacks; Portfolio fires opened on open, and closing then closed on close.
 */
package com.sun.rave.project.model;

import java.util.EventListener;

public interface ProjectStateListener extends EventListener {
    void projectCreated(ProjectStateEvent e);
    void projectOpened(ProjectStateEvent e);
    void projectClosing(ProjectStateEvent e);
    void projectClosed(ProjectStateEvent e);
    void projectRenamed(ProjectStateEvent e);
}
