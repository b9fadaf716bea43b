/*
 * Shows a page's Document and holds the caret for inline editing, which stays null when no text is
 * being edited. Every typed key becomes an ActionEvent for one shared DefaultKeyTypedAction, with
 * this pane as the source so that TextAction.getTextComponent can find it.
 */
package com.sun.rave.text;

import com.sun.rave.text.actions.DefaultKeyTypedAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;

/**
 * The component that shows a page's document. Its typed keys run a DefaultKeyTypedAction.
 */
public class DesignerPaneBase extends JComponent {
    private Document document;
    private DesignerCaret caret;

    public DesignerPaneBase(Document document) {
        this.document = document;
        // Key events go to the focus owner, so a component that cannot take focus would get no
        // typed keys.
        setFocusable(true);
        final DefaultKeyTypedAction typed = new DefaultKeyTypedAction();
        addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                // The typed character becomes the command string; the time and modifiers carry
                // over from the key event.
                typed.actionPerformed(new ActionEvent(DesignerPaneBase.this, ActionEvent.ACTION_PERFORMED,
                    String.valueOf(e.getKeyChar()), e.getWhen(), e.getModifiers()));
            }
        });
    }

    public Document getDocument() {
        return document;
    }

    /** Null unless text is being edited inline. */
    public DesignerCaret getCaret() {
        return caret;
    }

    public void setCaret(DesignerCaret caret) {
        this.caret = caret;
    }
}
