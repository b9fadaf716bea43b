package com.sun.rave.project.model;

import java.io.File;

/**
 * A web application folder: WEB-INF/faces-config.xml and its JSP pages.
 */
public class WebAppProject {
    private File directory;

    public WebAppProject(File directory) {
        this.directory = directory;
    }

    public File getProjectDirectory() {
        return directory;
    }
}
