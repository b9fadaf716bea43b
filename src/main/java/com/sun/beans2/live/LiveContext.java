package com.sun.beans2.live;

/**
 * A set of live beans with a name and a scope, such as one page or one session bean.
 */
public interface LiveContext {
    String getDisplayName();
    /** "scope" gives "request", "session", "application" or "none". */
    Object getContextData(String key);
    void addLiveContextListener(LiveContextListener l);
    void removeLiveContextListener(LiveContextListener l);
}
