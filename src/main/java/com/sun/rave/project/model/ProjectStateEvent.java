/*
 * Wraps a project as the event source; getProject hands back that same object.
 */
package com.sun.rave.project.model;

import java.util.EventObject;

public class ProjectStateEvent extends EventObject {
    public ProjectStateEvent(Object project) {
        super(project);
    }

    public Object getProject() {
        return getSource();
    }
}
