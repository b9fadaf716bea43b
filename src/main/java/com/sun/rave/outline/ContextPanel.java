/*
 * Shows one LiveUnit's beans as a JTree rooted at its root bean and keeps that tree in step with
 * the designer. A selection the user makes clears the other panels, activates nodes for the beans
 * and selects them in the page's designer. Changes made by code, a reload in contextChanged or a
 * selectBeans call, set the outline's ignore flag, so the selection events they cause are not
 * echoed back. A drag out of the tree carries a LiveBeanTransferable of the selected beans, which
 * is passed to DndHandler.setActiveTransferable while the export lasts.
 */
package com.sun.rave.outline;

import com.sun.beans2.live.LiveBean;
import com.sun.beans2.live.LiveContext;
import com.sun.beans2.live.LiveContextListener;
import com.sun.rave.designer.DndHandler;
import com.sun.rave.designer.LiveBeanTransferable;
import com.sun.rave.designer.WebForm;
import com.sun.rave.insync.live.LiveBeanNode;
import com.sun.rave.insync.live.LiveUnit;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.openide.nodes.Node;
import org.openide.util.Utilities;

/**
 * The outline of one live context: its title over a tree of its beans.
 */
public class ContextPanel extends JPanel implements LiveContextListener {
    /**
     * The icons are loaded once from the classpath and shared by all panels.
     */
    static final Icon TAG_ICON = new ImageIcon(Utilities.loadImage("com/sun/rave/outline/tag.png")); // NOI18N
    static final Icon BEAN_ICON = new ImageIcon(Utilities.loadImage("com/sun/rave/outline/bean.png")); // NOI18N

    WebForm webform;
    JTree contextTree;
    JLabel title;
    private OutlinePanel outline;
    private LiveContext context;
    private DefaultTreeModel model;

    public ContextPanel(OutlinePanel outline, LiveContext context, WebForm webform, boolean active) {
        super(new BorderLayout());
        this.outline = outline;
        this.context = context;
        this.webform = webform;
        title = new JLabel(context.getDisplayName());
        // The root bean serves directly as the tree's root node, so the context must be a
        // LiveUnit.
        model = new DefaultTreeModel(((LiveUnit)context).getRootBean());
        contextTree = new JTree(model);
        contextTree.setCellRenderer(new OutlineTreeRenderer());
        ToolTipManager.sharedInstance().registerComponent(contextTree);
        // Ctrl+C and Ctrl+V are the outline's copy and paste, not the tree's own
        contextTree.getInputMap().put(KeyStroke.getKeyStroke("ctrl C"), "none"); // NOI18N
        contextTree.getInputMap().put(KeyStroke.getKeyStroke("ctrl V"), "none"); // NOI18N
        contextTree.setTransferHandler(new TransferHandler() {
            public int getSourceActions(JComponent c) {
                // Copy, move and link are all offered; the drop target decides which one happens.
                return COPY_OR_MOVE | LINK;
            }

            protected Transferable createTransferable(JComponent c) {
                Transferable t = new LiveBeanTransferable(getSelectedBeans());
                // The transferable stays published for the whole drag and is cleared in
                // exportDone, whatever action ended it.
                DndHandler.setActiveTransferable(t);
                return t;
            }

            protected void exportDone(JComponent source, Transferable data, int action) {
                DndHandler.setActiveTransferable(null);
            }
        });
        TreeDragGestureRecognizer recognizer = new TreeDragGestureRecognizer();
        contextTree.addMouseListener(recognizer);
        contextTree.addMouseMotionListener(recognizer);
        new DropSupport(this).activate(true);
        contextTree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                userSelected();
            }
        });
        add(title, BorderLayout.NORTH);
        add(contextTree, BorderLayout.CENTER);
        expandAll();
        setActive(active);
    }

    /**
     * A selection made by the user clears the other panels, activates the beans' nodes and
     * selects the beans in the page's designer.
     */
    private void userSelected() {
        // Code that changes the selection sets this flag, so only changes made by the user go on
        // to the designer.
        if (outline.isIgnoreTreeSelection())
            return;
        outline.clearOtherSelections(this);
        LiveBean[] beans = getSelectedBeans();
        Node[] nodes = new Node[beans.length];
        for (int i = 0; i < beans.length; i++)
            nodes[i] = new LiveBeanNode(beans[i]);
        // Each selected bean gets a new LiveBeanNode; an empty selection activates no nodes.
        outline.getOutlineTopComp().setActivatedNodes(nodes);
        // A panel made without a form only updates the activated nodes.
        if (webform != null)
            webform.getSelection().setSelected(beans, false);
    }

    private void expandAll() {
        // getRowCount grows as rows expand, so the loop also reaches the rows each expansion
        // reveals and opens the whole tree.
        for (int i = 0; i < contextTree.getRowCount(); i++)
            contextTree.expandRow(i);
    }

    /** The simple name of a class name. */
    static String decodeTypeName(String className) {
        // For "javax.faces.component.html.HtmlCommandButton" this gives "HtmlCommandButton". A
        // name without a dot is returned whole, because lastIndexOf gives -1.
        return className.substring(className.lastIndexOf('.') + 1);
    }

    public LiveContext getContext() {
        return context;
    }

    /** The title is bold while the context is the active page. */
    public void setActive(boolean active) {
        title.setFont(title.getFont().deriveFont(active ? Font.BOLD : Font.PLAIN));
    }

    /** The beans' tree changed: it is reloaded, without telling the designer. */
    public void contextChanged(LiveContext context) {
        // The old flag value is saved and restored, so a call made while selections are already
        // ignored does not turn echoing back on too early. The reload can drop the selection, and
        // the flag keeps that change from reaching the designer.
        boolean ignore = outline.isIgnoreTreeSelection();
        outline.setIgnoreTreeSelection(true);
        try {
            model.reload();
            expandAll();
        } finally {
            outline.setIgnoreTreeSelection(ignore);
        }
    }

    public boolean isSelectionEmpty() {
        return contextTree.isSelectionEmpty();
    }

    /** Selects the rows of the beans, without echo to the designer; null clears. */
    public void selectBeans(LiveBean[] beans) {
        boolean ignore = outline.isIgnoreTreeSelection();
        outline.setIgnoreTreeSelection(true);
        try {
            contextTree.clearSelection();
            // Each bean must be a tree node of this model, and its path from the root is what gets
            // selected. A null array only clears the selection.
            for (int i = 0; beans != null && i < beans.length; i++)
                contextTree.addSelectionPath(new TreePath(model.getPathToRoot((TreeNode)beans[i])));
        } finally {
            outline.setIgnoreTreeSelection(ignore);
        }
    }

    LiveBean[] getSelectedBeans() {
        TreePath[] paths = contextTree.getSelectionPaths();
        // With nothing selected, getSelectionPaths gives null, which becomes an empty array.
        LiveBean[] beans = new LiveBean[paths == null ? 0 : paths.length];
        for (int i = 0; i < beans.length; i++)
            beans[i] = (LiveBean)paths[i].getLastPathComponent();
        return beans;
    }

    public LiveBean getSelectedBean() {
        TreePath path = contextTree.getSelectionPath();
        return path == null ? null : (LiveBean)path.getLastPathComponent();
    }

    /** The first selected bean's parent, or the bean itself when it is a root. */
    public LiveBean getPasteParent() {
        LiveBean bean = getSelectedBean();
        if (bean == null)
            return null;
        // A paste goes next to the selected bean, under its parent. The root has no parent, so a
        // paste with the root selected goes inside it.
        return bean.getBeanParent() != null ? bean.getBeanParent() : bean;
    }

    /** Deletes the selected beans that are not roots. */
    public void deleteSelection() {
        LiveBean[] selected = getSelectedBeans();
        ArrayList beans = new ArrayList();
        for (int i = 0; i < selected.length; i++)
            if (selected[i].getBeanParent() != null)
                beans.add(selected[i]);
        // Roots are left out because they have no bean parent. When nothing remains, deleteBeans
        // is not called, so no lock is taken and nothing is saved.
        if (!beans.isEmpty())
            ((LiveUnit)context).deleteBeans((LiveBean[])beans.toArray(new LiveBean[beans.size()]));
    }
}
