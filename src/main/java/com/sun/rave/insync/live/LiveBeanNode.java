package com.sun.rave.insync.live;

import com.sun.beans2.live.LiveBean;

import org.openide.nodes.Node;

/**
 * The node of one live bean, as activated by the outline.
 */
public class LiveBeanNode extends Node {
    private LiveBean bean;

    public LiveBeanNode(LiveBean bean) {
        this.bean = bean;
    }

    public LiveBean getLiveBean() {
        return bean;
    }
}
