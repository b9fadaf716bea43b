package com.sun.beans2.live;

import java.util.EventListener;

public interface LiveContextListener extends EventListener {
    /** Called once after the context's beans changed. */
    void contextChanged(LiveContext context);
}
