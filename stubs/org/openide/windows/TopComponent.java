// Stand-in for the IDE platform's org.openide.windows.TopComponent: only the members this project calls.
package org.openide.windows;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.GraphicsEnvironment;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.WindowConstants;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;

public class TopComponent extends JComponent {
    public static final int PERSISTENCE_ALWAYS = 0;
    Mode mode;
    private JFrame frame;
    private Node[] activatedNodes = new Node[0];

    /**
     * Opens its own 300x500 frame instead of docking into the window system; componentOpened runs
     * only on the first open, not again after closing and reopening as on the platform.
     */
    public void open(Workspace w) {
        if (frame == null) {
            frame = new JFrame(mode != null ? mode.displayName : getName());
            frame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
            frame.getContentPane().add(this, BorderLayout.CENTER);
            if (getIcon() != null) {
                frame.setIconImage(getIcon());
            }
            frame.setSize(300, 500);
            if (mode != null && "right".equals(mode.constraints)) { // NOI18N
                Rectangle r = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
                frame.setLocation(r.x + r.width - 300, r.y);
            }
            componentOpened();
        }
        frame.setVisible(true);
    }

    protected void componentOpened() {
    }

    public void requestVisible() {
        if (frame != null) {
            frame.setVisible(true);
            frame.toFront();
        }
    }

    public Node[] getActivatedNodes() {
        return activatedNodes;
    }

    public void setActivatedNodes(Node[] nodes) {
        activatedNodes = nodes;
    }

    public int getPersistenceType() {
        return PERSISTENCE_ALWAYS;
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    public Image getIcon() {
        return null;
    }
}
