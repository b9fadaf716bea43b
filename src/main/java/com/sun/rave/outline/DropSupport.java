package com.sun.rave.outline;

import com.sun.beans2.live.LiveBean;
import com.sun.rave.designer.DndHandler;
import com.sun.rave.designer.LiveBeanTransferable;
import com.sun.rave.designer.WebForm;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Line2D;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.openide.ErrorManager;

/**
 * <p>A drop support class that handles the user experience
 * of drag and drop in the tree of a {@link ContextPanel}.</p>
 * <p>It shows a drop line on a glass pane while dragging, expands
 * collapsed nodes after a delay, and on drop binds or moves the
 * dragged beans relative to the target node.</p>
 */
public final class DropSupport implements DropTargetListener {
    /**
     * Drop positions relative to the target row, passed to computeActions and bindOrMoveItems.
     * ABOVE and BELOW mean between rows, and CENTER means onto the node itself.
     */
    public static final int ABOVE = -1;
    public static final int CENTER = 0;
    public static final int BELOW = 1;
    
    WebForm webform = null;
    /**
     * Indicates if this <code>DropSupport</code> is active or not.
     */
    boolean active = false;
    /**
     * The AWT <code>DropTarget</code> being managed by this
     * <code>DropSupport</code>.
     */
    DropTarget dropTarget = null;
    
    Rectangle lastNodeArea = null;
    Timer timer = null;
    DropGlassPane dropPane = null;
    /**
     * How many pixels to use for fuzzy pointing.
     */
    protected static final int FUSSY_POINTING = 3;
    private static final int DELAY_TIME_FOR_EXPAND = 1000;
    private static final int SHIFT_DOWN = -1;
    private static final int SHIFT_RIGHT = 10;
    private static final int SHIFT_LEFT = 15;
    

    int nodePos = 0;
    TreeNode dropNode;
    protected JTree tree;
    protected ContextPanel panel;
    /**
     * Create a new <code>DropSupport</code>.
     *
     * @param panel the context panel whose tree needs DnD support.
     */
    public DropSupport(ContextPanel panel) {
        super();
        this.panel = panel;
        webform = panel.webform;
        this.tree = panel.contextTree;
    }

    public void dragEnter(DropTargetDragEvent dtde) {
        checkStoredGlassPane();
        doDragOver(dtde);
    }

    public void dragOver(DropTargetDragEvent dtde) {
        checkStoredGlassPane();
        doDragOver(dtde);
    }
    
    /**
     * The drop glass pane is installed only once per drag. The original pane is recorded first so
     * that stopDragging can put it back.
     */
    private void checkStoredGlassPane() {
        // if you are here there is a DragOver going on, need to switch
        // the GlassPane for obvious visual purposes.
        if (!DropGlassPane.isOriginalPaneStored()) {
            Component orig = tree.getRootPane().getGlassPane();
            DropGlassPane.setOriginalPane(tree,orig,orig.isVisible());
            dropPane = DropGlassPane.getDefault(tree);
            tree.getRootPane().setGlassPane(dropPane);
            dropPane.setOpaque(false);
            dropPane.revalidate();
            dropPane.setVisible(true);
        }
    }
    
    /**
     * This classifies the pointer against the row under it. Within FUSSY_POINTING (3) pixels of
     * the top edge it is ABOVE, within 3 of the bottom edge it is BELOW, and otherwise it is
     * CENTER. For example, with a row at y=40 and height 18, y<=43 is ABOVE and y>=55 is BELOW.
     */
    private void doDragOver(DropTargetDragEvent dtde) {
        TreePath pathForDrop = getTreePath(dtde.getLocation());
        if (pathForDrop == null) {
            dtde.rejectDrag();
            removeDropLine();
            return;
        }
        
        Point pt = dtde.getLocation();
        dropNode = (TreeNode) pathForDrop.getLastPathComponent();
        if (dropNode == null) {
            dtde.rejectDrag();
            removeDropLine();
            return;
        }
        
        Rectangle nodeRect = tree.getPathBounds(pathForDrop);
        int xEnd = nodeRect.x + nodeRect.width;
        int row = tree.getRowForPath(pathForDrop);
        if (nodeRect != null) {
            nodePos = CENTER;
            if (pt.y <= nodeRect.y + FUSSY_POINTING) {
                // The first row never gets ABOVE, so dropping at its top edge counts as CENTER.
                if (row != 0) {
                    nodePos = ABOVE;
                    TreePath nodeAbove = tree.getPathForRow(row -1);
                    if (nodeAbove != null && !nodeAbove.equals(pathForDrop)) {
                        // The drop line reaches the right edge of whichever of the two
                        // neighbouring rows is wider.
                        xEnd = Math.max( nodeRect.x+nodeRect.width, tree.getPathBounds(nodeAbove).x+tree.getPathBounds(nodeAbove).width);
                    }
                    // For a between-rows drop the target becomes the parent, and pathForDrop is
                    // cleared so no row is highlighted.
                    if (dropNode.getParent() != null) {
                        dropNode = dropNode.getParent();
                        pathForDrop = null;
                    }
                }
            } else if (pt.y >= nodeRect.y +nodeRect.height - FUSSY_POINTING) {
                // The bottom edge of an expanded node stays CENTER, because its children are drawn
                // directly below it.
                if (!isExpanded(dropNode)) {
                    nodePos = BELOW;
                    TreePath nodeBelow = tree.getPathForRow(row+1);
                    if (nodeBelow != null && !nodeBelow.equals(pathForDrop)) {
                        xEnd = Math.max( nodeRect.x+nodeRect.width, tree.getPathBounds(nodeBelow).x+tree.getPathBounds(nodeBelow).width );
                    }
                    if (dropNode.getParent() != null) {
                        dropNode = dropNode.getParent();
                        pathForDrop = null;
                    }
                }
            }
        }
        
        xEnd+=SHIFT_RIGHT;
        // A single-shot timer expands a collapsed non-leaf node after DELAY_TIME_FOR_EXPAND (1000
        // ms). A new timer is only scheduled when none is running.
        if (timer == null || !timer.isRunning())
        {
            if (dropNode != null && !dropNode.isLeaf() && !isExpanded(dropNode)) {
                final TreeNode nodeToExpand = dropNode;
                removeTimer();
                timer = new Timer(DELAY_TIME_FOR_EXPAND, new ActionListener() {
                    public final void actionPerformed(ActionEvent e) {
                        expandNode(nodeToExpand);
                    }
                });
                timer.setRepeats(false);
                timer.start();
            }
        }
        if (nodePos == CENTER) {
            dropPane.setDropLine(null);
        } else if (nodePos == ABOVE) {
            
            convertBoundsAndSetDropLine(new Line2D.Double(nodeRect.x-SHIFT_LEFT , nodeRect.y - 1, xEnd, nodeRect.y - 1));
            // The repaint area is grown to cover the drop line, which lies outside the row bounds:
            // SHIFT_LEFT (15) px to the left and just above the row.
            nodeRect = (Rectangle) nodeRect.createUnion(new Rectangle(nodeRect.x-SHIFT_LEFT, nodeRect.y - 1 -FUSSY_POINTING, SHIFT_LEFT+xEnd - nodeRect.x, FUSSY_POINTING + 2));
        } else {
            convertBoundsAndSetDropLine(new Line2D.Double(nodeRect.x-SHIFT_LEFT, nodeRect.y + nodeRect.height - 1, xEnd, nodeRect.y + nodeRect.height - 1));
            nodeRect = (Rectangle) nodeRect.createUnion(new Rectangle(nodeRect.x-SHIFT_LEFT, nodeRect.y + nodeRect.height, SHIFT_LEFT+xEnd-nodeRect.x, FUSSY_POINTING - 1));
        }
        
        // The old area's highlight is cleared and repainted before the new area is marked.
        if (lastNodeArea != null && !lastNodeArea.equals(nodeRect)) {
            OutlineTreeRenderer.dragEnter(tree, null);
            repaint(lastNodeArea);
        }
        if (!nodeRect.equals(lastNodeArea)) {
            if (pathForDrop != null) {
                OutlineTreeRenderer.dragEnter(tree, pathForDrop.getLastPathComponent());
            }
            repaint(nodeRect);
            lastNodeArea = nodeRect;
            // Entering a new area cancels the timer started above. A node therefore only expands
            // once the pointer stays in the same area for the full delay.
            removeTimer();
        }
        
        if (webform != null) {
            DndHandler dndHandler = webform.getPane().getDndHandler();
            Transferable activeTransferable = 
                    DndHandler.getActiveTransferable();
            int targetNodeTypes = dndHandler.computeActions((LiveBean)dropNode, activeTransferable, false, nodePos);
            // A target that only allows MOVE rejects a drop onto its centre. Otherwise the drag is
            // accepted when a computed action matches the user's action, or when the user moves
            // and the target allows LINK.
            if ((targetNodeTypes == DnDConstants.ACTION_MOVE) && (nodePos == CENTER)) {
                dtde.rejectDrag();
            } else if (targetNodeTypes != DnDConstants.ACTION_NONE &&
                    ((targetNodeTypes & dtde.getDropAction()) != 0 ||
                    (dtde.getDropAction() == DnDConstants.ACTION_MOVE &&
                    ((targetNodeTypes & DnDConstants.ACTION_LINK) != 0))))  {
                dtde.acceptDrag(dtde.getDropAction());
            } else {
                dtde.rejectDrag();
            }
        } else {
            // Without a web form, only a LINK onto the centre of a node is accepted.
            if ((dtde.getDropAction() == DnDConstants.ACTION_LINK) &&
                    (nodePos == CENTER))  {
                dtde.acceptDrag(dtde.getDropAction());
            }else {
                dtde.rejectDrag();
            }
        }
    }
    
    private void repaint(Rectangle r){
        // Pads 5 px on each side so the drop line and highlight edges are fully redrawn.
        tree.repaint(r.x-5,r.y-5, r.width + 10,r.height + 10);
    }
    /**
     * The line is built in tree coordinates but drawn on the glass pane, so both ends are
     * converted to root-pane coordinates. Fractions are truncated to int.
     */
    private void convertBoundsAndSetDropLine(Line2D ln) {
        int x1 = (int) ln.getX1();
        int x2 = (int) ln.getX2();
        int y1 = (int) ln.getY1();
        int y2 = (int) ln.getY2();
        ln.setLine(SwingUtilities.convertPoint(tree,x1,y1,tree.getRootPane()), SwingUtilities.convertPoint(tree,x2,y2,tree.getRootPane()));
        dropPane.setDropLine(ln);
    }
    
    /**
     * Detaches every ActionListener and stops the timer. Nulling the field lets the next dragOver
     * schedule a fresh one.
     */
    private void removeTimer() {
        if (timer != null) {
            ActionListener[] ls = timer.getListeners(ActionListener.class);
            for (int li = 0; li < ls.length; li++)
                timer.removeActionListener(ls[li]);
            timer.stop();
            timer = null;
        }
    }
    
    public void dropActionChanged(DropTargetDragEvent dtde) {
    }
    
    public void dragExit(DropTargetEvent dte) {
        stopDragging();
    }
    
    private void removeDropLine () {
        dropPane.setDropLine(null);
        if (lastNodeArea != null) {
            OutlineTreeRenderer.dragExit(tree);
            repaint(lastNodeArea);
            lastNodeArea = null;
        }
    }
    
    /**
     * Clears drag feedback and the expand timer, then restores the glass pane that
     * checkStoredGlassPane replaced.
     */
    private void stopDragging() {
        removeDropLine();
        removeTimer();
        if (DropGlassPane.isOriginalPaneStored()) {
            DropGlassPane.putBackOriginal();
        }
    }
    
    public void drop(DropTargetDropEvent dtde) {
        stopDragging();
        // The target is taken again from the drop location, not from the parent chosen in
        // doDragOver. nodePos still holds the last value computed while dragging.
        dropNode = (TreeNode) getTreePath(dtde.getLocation()).getLastPathComponent();
        int dropAction = dtde.getDropAction();
        // Get the dragged data
        Transferable t = dtde.getTransferable();
        Object transferData = null;
        // Live beans are bound or moved directly; anything else goes
        // through the tree's transfer handler
        try {
            // If the transferable offers the live-bean flavor but cannot supply it, the error is
            // reported and the drop completes as failed.
            if (t.isDataFlavorSupported(LiveBeanTransferable.LIVEBEAN_FLAVOR))
                transferData = t.getTransferData(LiveBeanTransferable.LIVEBEAN_FLAVOR);
        } catch (IOException ex) {
            ErrorManager.getDefault().notify(ex);
            dtde.dropComplete(false);
            return;
        } catch (UnsupportedFlavorException ex) {
            ErrorManager.getDefault().notify(ex);
            dtde.dropComplete(false);
            return;
        }
        if (transferData != null && transferData instanceof LiveBean[]) {
            LiveBean[] liveBeans = (LiveBean[])transferData;
            // Live beans go straight to the web form's DnD handler together with the target node
            // and position. A context without a web form, which accepts links, gets a handler of
            // its own.
            DndHandler dndHandler = webform != null ? webform.getPane().getDndHandler() : new DndHandler();
            dndHandler.bindOrMoveItems(dtde.getDropAction(), liveBeans, t, (LiveBean)dropNode, nodePos);
            dtde.dropComplete(true);
            return;
        }
        JComponent comp = (JComponent) dtde.getDropTargetContext().getComponent();
        TransferHandler handler = tree.getTransferHandler();
        boolean result = true;
        if (result && (handler != null)) {
            dtde.acceptDrop(dropAction);
            try {
                result = handler.importData(comp, t);
                dtde.dropComplete(result);
            } catch (RuntimeException e) {
                ErrorManager.getDefault().notify(e);
                dtde.dropComplete(false);
            }
        } else {
            dtde.rejectDrop();
        }
    }
    
    TreePath getTreePath(Point location) {
        TreePath path = tree.getPathForLocation(location.x,location.y);
        return path;
    }
    /**
     * Returns the <code>DropTarget</code> associated with this
     * <code>DropSupport</code>.
     *
     * @return the <code>DropTarget</code> associated with this
     * this <code>DropSupport</code>.
     */
    DropTarget getDropTarget() {
        if (dropTarget == null) {
            // Created lazily and inactive (last argument false). It only starts receiving drops
            // after activate(true).
            dropTarget = new DropTarget(tree,
                    getAllowedDropActions(),
                    this,
                    false);
        }
        return dropTarget;
    }
    /**
     * Activates or inactivates this <code>DropSupport</code>.
     * When this object is activated, the tree it is associated
     * with is enabled for drop.
     *
     * @param active Whether this <code>DropSupport</code> is to be
     * active or not.
     */
    public void activate(boolean active) {
        // If your are already in the correct state, then don't change anything.
        if (this.active == active) {
            return;
        }
        // Make a note of the active state.
        this.active = active;
        // Activate/Inactivate the drop target.
        getDropTarget().setActive(active);
    }
    
    /**
     * Gets the default drop actions that are accepted.
     *
     * @return A bitwise mask of drag-and-drop actions the are accepted.
     */
    public int getAllowedDropActions() {
        // COPY, MOVE and LINK are all offered. Each drag is narrowed later in doDragOver.
        return (DnDConstants.ACTION_COPY_OR_MOVE | DnDConstants.ACTION_LINK);
        
    }
    /**
     * Requires the tree model to be a DefaultTreeModel; any other model fails the cast.
     */
    public boolean isExpanded(TreeNode node) {
        TreePath path = new TreePath(((DefaultTreeModel) tree.getModel()).getPathToRoot(node));
        return tree.isExpanded(path);
    }
    public void expandNode(TreeNode node) {
        TreePath path = new TreePath(((DefaultTreeModel) tree.getModel()).getPathToRoot(node));
        tree.expandPath(path);
    }
}
