/*
 * Notified when a live context is opened or closed.
 */
package com.sun.beans2.live;

import java.util.EventListener;

public interface LiveProjectListener extends EventListener {
    void contextOpened(LiveContext context);
    void contextClosed(LiveContext context);
}
