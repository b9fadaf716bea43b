package com.sun.rave.designer;

import com.sun.beans2.live.LiveBean;
import com.sun.beans2.live.LiveContext;
import com.sun.beans2.live.LiveContextListener;
import com.sun.rave.css2.CssBox;
import com.sun.rave.text.DesignerPaneBase;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * The designer pane of one page. Its painting stands in for the page renderer: each box is a
 * rectangle with its bean's instance name, the selected ones in blue.
 */
public class DesignerPane extends DesignerPaneBase {
    private WebForm webform;
    private DndHandler dndHandler = new DndHandler();
    private long escapeWhen = Long.MIN_VALUE;

    public DesignerPane(final WebForm webform) {
        super(webform.getDocument());
        this.webform = webform;
        setPreferredSize(new Dimension(800, 600));
        final SelectionManager.MouseHandler mouseHandler = webform.getSelection().getMouseHandler();
        addMouseListener(mouseHandler);
        addMouseMotionListener(mouseHandler);
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // Escape during a drag cancels it here; the typed Escape of that time is then skipped
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE && mouseHandler.escape())
                    escapeWhen = e.getWhen();
            }
        });
        webform.getModel().getLiveUnit().addLiveContextListener(new LiveContextListener() {
            public void contextChanged(LiveContext context) {
                repaint();
            }
        });
    }

    public DndHandler getDndHandler() {
        return dndHandler;
    }

    /** True when the pane itself already handled the Escape key of that time. */
    public boolean seenEscape(long when) {
        return when == escapeWhen;
    }

    /** The page origin in the pane. */
    public static int getAdjustX() {
        return 0;
    }

    public static int getAdjustY() {
        return 0;
    }

    protected void paintComponent(Graphics g) {
        g.setColor(Color.white);
        g.fillRect(0, 0, getWidth(), getHeight());
        paintBoxes(g, CssBox.getBox(getDocument().getBody()), webform.getSelection().getMouseHandler().getDragDelta());
    }

    private void paintBoxes(Graphics g, CssBox parent, Point drag) {
        for (int i = 0; i < parent.getBoxCount(); i++) {
            CssBox box = parent.getBox(i);
            LiveBean bean = box.getLiveBean();
            if (bean != null) {
                Rectangle r = box.getBounds();
                r.translate(getAdjustX(), getAdjustY());
                boolean selected = webform.getSelection().isSelected(bean);
                if (selected)
                    r.translate(drag.x, drag.y);
                g.setColor(selected ? Color.blue : Color.gray);
                g.drawRect(r.x, r.y, r.width, r.height);
                g.drawString(bean.getInstanceName(), r.x + 4, r.y + 16);
            }
            paintBoxes(g, box, drag);
        }
    }
}
