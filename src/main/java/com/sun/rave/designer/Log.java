/*
 * Shared ErrorManager instance named for the designer package, for designer logging.
 */
package com.sun.rave.designer;

import org.openide.ErrorManager;

/**
 * The designer's log.
 */
public class Log {
    public static final ErrorManager err = ErrorManager.getDefault().getInstance("com.sun.rave.designer"); // NOI18N
}
