package com.sun.rave.outline;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;

import javax.swing.JPanel;
import javax.swing.JTree;

/**
 * The glass pane that draws the drop line while something is dragged over an outline tree. The
 * window's own glass pane is stored while it stands in, and put back after.
 */
public class DropGlassPane extends JPanel {
    private static DropGlassPane instance;
    private static JTree originalTree;
    private static Component originalPane;
    private static boolean originalVisible;

    private Line2D line;

    static boolean isOriginalPaneStored() {
        return originalPane != null;
    }

    static void setOriginalPane(JTree tree, Component pane, boolean visible) {
        originalTree = tree;
        originalPane = pane;
        originalVisible = visible;
    }

    static DropGlassPane getDefault(JTree tree) {
        if (instance == null)
            instance = new DropGlassPane();
        return instance;
    }

    static void putBackOriginal() {
        originalTree.getRootPane().setGlassPane(originalPane);
        originalPane.setVisible(originalVisible);
        originalPane = null;
        originalTree = null;
    }

    /** The line to draw, in root pane coordinates; null for none. */
    public void setDropLine(Line2D line) {
        this.line = line;
        repaint();
    }

    protected void paintComponent(Graphics g) {
        if (line != null) {
            g.setColor(Color.black);
            ((Graphics2D)g).draw(line);
        }
    }
}
