package com.sun.rave.designer;

import java.awt.dnd.DragSource;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.event.MouseInputAdapter;

/**
 * Starts a drag through the component's TransferHandler once the mouse has moved past the
 * platform's drag threshold: MOVE, COPY with Ctrl, LINK with Ctrl+Shift.
 */
public class BasicDragGestureRecognizer extends MouseInputAdapter {
    private MouseEvent armed;

    protected boolean isDragPossible(MouseEvent e) {
        return true;
    }

    public void mousePressed(MouseEvent e) {
        armed = e;
    }

    public void mouseReleased(MouseEvent e) {
        armed = null;
    }

    public void mouseDragged(MouseEvent e) {
        if (armed == null || !isDragPossible(e))
            return;
        int threshold = DragSource.getDragThreshold();
        if (Math.abs(e.getX() - armed.getX()) <= threshold && Math.abs(e.getY() - armed.getY()) <= threshold)
            return;
        JComponent c = (JComponent)e.getComponent();
        int action = !e.isControlDown() ? TransferHandler.MOVE
            : e.isShiftDown() ? TransferHandler.LINK : TransferHandler.COPY;
        c.getTransferHandler().exportAsDrag(c, armed, action);
        armed = null;
    }
}
