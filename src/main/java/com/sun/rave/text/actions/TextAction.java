package com.sun.rave.text.actions;

import com.sun.rave.text.DesignerPaneBase;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * An action on the designer pane that is the source of its event.
 */
public abstract class TextAction extends AbstractAction {
    public TextAction(String name) {
        super(name);
    }

    protected final DesignerPaneBase getTextComponent(ActionEvent e) {
        return e != null && e.getSource() instanceof DesignerPaneBase ? (DesignerPaneBase)e.getSource() : null;
    }
}
