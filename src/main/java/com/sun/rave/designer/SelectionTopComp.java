/*
 * Binds Ctrl+C, Ctrl+V and Delete on a window component to copy, paste and delete actions over a
 * selection of live beans, which subclasses supply through abstract hooks. Copy puts the
 * subclass's Transferable on the system clipboard. Paste reads the clipboard as a string and hands
 * it, with the subclass's parent bean and positions, to that parent's LiveUnit. Delete runs only
 * when the selection is not empty. The bindings sit in the ancestor input map, so they fire while
 * any descendant has focus.
 */
package com.sun.rave.designer;

import com.sun.beans2.live.LiveBean;
import com.sun.beans2.live.markup.MarkupPosition;
import com.sun.rave.insync.live.LiveUnit;

import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

import org.openide.windows.TopComponent;

/**
 * A top component with a selection of live beans: Ctrl+C copies it, Ctrl+V pastes the
 * clipboard's markup and Delete deletes it, through the hooks that subclasses give.
 */
public abstract class SelectionTopComp extends TopComponent {
    protected WebForm webform;
    private String id;

    public SelectionTopComp() {
        bind(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK), "copy", new AbstractAction() { // NOI18N
            public void actionPerformed(ActionEvent e) {
                // A null transferable leaves the clipboard as it was.
                Transferable t = copy();
                if (t != null)
                    getClipboard().setContents(t, null);
            }
        });
        bind(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_DOWN_MASK), "paste", new AbstractAction() { // NOI18N
            public void actionPerformed(ActionEvent e) {
                LiveBean parent = getPasteParent();
                try {
                    // The clipboard is read before the parent check, so a clipboard without text
                    // beeps even when there is no parent. Any failure, of the read or of the
                    // paste, beeps instead of propagating.
                    String markup = (String)getClipboard().getData(DataFlavor.stringFlavor);
                    if (parent != null)
                        ((LiveUnit)parent.getContext()).paste(parent, getPasteMarkupPosition(), getPastePosition(), markup);
                } catch (Exception ex) {
                    Toolkit.getDefaultToolkit().beep();
                }
            }
        });
        bind(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete", new AbstractAction() { // NOI18N
            public void actionPerformed(ActionEvent e) {
                if (!isSelectionEmpty())
                    deleteSelection();
            }
        });
    }

    /**
     * The key is mapped to the name in the input map and the name to the action in the action map;
     * both entries are needed for the key to fire.
     */
    private void bind(KeyStroke key, String name, AbstractAction action) {
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(key, name);
        getActionMap().put(name, action);
    }

    private static Clipboard getClipboard() {
        return Toolkit.getDefaultToolkit().getSystemClipboard();
    }

    public void setId(String id) {
        this.id = id;
    }

    /** Drops every bean whose ancestor is also in the list. */
    protected void removeChildrenBeans(ArrayList beans) {
        // Walks the list from the end, so removing index i never shifts an entry still to be
        // visited. For [form, button], where button's parent chain reaches form, button is removed
        // and form stays.
        for (int i = beans.size() - 1; i >= 0; i--) {
            for (LiveBean b = ((LiveBean)beans.get(i)).getBeanParent(); b != null; b = b.getBeanParent()) {
                if (beans.contains(b)) {
                    beans.remove(i);
                    break;
                }
            }
        }
    }

    protected abstract boolean isSelectionEmpty();

    protected abstract void deleteSelection();

    protected abstract Transferable copy();

    protected abstract LiveBean getPasteParent();

    protected abstract MarkupPosition getPasteMarkupPosition();

    protected abstract Point getPastePosition();
}
