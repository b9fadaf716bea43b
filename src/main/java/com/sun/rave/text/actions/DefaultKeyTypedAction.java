package com.sun.rave.text.actions;

import com.sun.rave.designer.DesignerPane;
import com.sun.rave.designer.WebForm;
import com.sun.rave.text.DesignerPaneBase;
import com.sun.rave.text.Document;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.UIManager;

import org.openide.util.NbBundle;

public class DefaultKeyTypedAction extends TextAction {
    public DefaultKeyTypedAction() {
        super("default-typed");  // NOI18N
    }

    public void actionPerformed(ActionEvent e) {
        DesignerPaneBase target = getTextComponent(e);
        if (target == null) {
            return;
        }

        if (e == null) {
            return;
        }

        Document doc = target.getDocument();
        WebForm wf = doc.getWebForm();

        // Ignore actions if live mode model is not initialized.
        if (wf.getModel().getLiveUnit() == null) {
            UIManager.getLookAndFeel().provideErrorFeedback(target);
            return;
        }

        String content = e.getActionCommand();

        // A lone ESC character (code 27, VK_ESCAPE) is consumed here and never inserted as text.
        if (content != null && content.length() == 1 && content.charAt(0) == KeyEvent.VK_ESCAPE) {
            // This cast requires the target pane to be a DesignerPane.
            DesignerPane designerPane = (DesignerPane)target;

            // Escape cancels the current mouse operation unless the pane has already seen it.
            if (!designerPane.seenEscape(e.getWhen())) {
                wf.getSelection().getMouseHandler().escape();
            }

            return;
        }

        
        // Only handle keys typed without ALT or CTRL
        int mask = e.getModifiers();
        // ALT_MASK and CTRL_MASK are distinct bits, so the two masked values are equal only when
        // both are zero; a key typed with either modifier or both is rejected.
        if ((content == null) ||
            (content.length() <= 0) ||
            ((mask & ActionEvent.ALT_MASK) != (mask & ActionEvent.CTRL_MASK))) {
            return;
        }

        char ch = content.charAt(0);
        
	// Only printable characters and line breaks are inserted
        if (!(ch >= 0x20 && ch != 0x7F || ch == '\n' || ch == '\r'))
            return;

        if (target.getCaret() == null) {
            // No caret: typed characters go to the selection instead.

            if (ch != '\n' && ch !='\r') {
                // Only a false result from the selection triggers the error beep.
                if (!wf.getSelection().focusDefaultProperty(e)) {
                    UIManager.getLookAndFeel().provideErrorFeedback(target);
                }

                return;
            }

            if (ch != '\n' && ch !='\r') {
                UIManager.getLookAndFeel().provideErrorFeedback(target);
                return;
            }

            // Enter acts like a double click on the selection
            wf.getSelection().handleDoubleClick(true);

            return;
        }

        try {
            doc.writeLock(NbBundle.getMessage(DefaultKeyTypedAction.class, "InsertChar"));
            target.getCaret().replaceSelection(content);
        } finally {
            // Released in finally so the write lock is not left held if replaceSelection throws.
            doc.writeUnlock();
        }
    }
}
