/*
 * Treats every mouse event as a possible drag start, with no further checks.
 */
package com.sun.rave.outline;

import com.sun.rave.designer.BasicDragGestureRecognizer;

import java.awt.event.MouseEvent;

class TreeDragGestureRecognizer extends BasicDragGestureRecognizer {
    protected boolean isDragPossible(MouseEvent e) {
        return true;
    }
}
