/*
 * Renders each outline tree row as a label built from a LiveBean's instance name plus a short
 * value, and adds an icon cached per bean class and a tooltip naming the type. While a drag is in
 * progress, static state shared by all renderers replaces the real selection, so only the row
 * under the drag is highlighted; dragEnter and dragExit set that state and repaint the tree.
 * Values that are not LiveBeans fall back to the tree's own text conversion.
 */
package com.sun.rave.outline;

import com.sun.beans2.live.LiveBean;
import com.sun.beans2.live.LiveProperty;
import com.sun.beans2.live.markup.MarkupLiveBean;
import com.sun.rave.css2.FacesSupport;
import com.sun.rave.insync.faces.FacesBean;
import com.sun.rave.insync.faces.MarkupBean;

import java.awt.Component;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.beans.BeanInfo;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class OutlineTreeRenderer extends DefaultTreeCellRenderer {
    
    private HashMap iconCache = new HashMap();
    
    private static Object draggedOver;
    private static boolean dragging;
    
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {

        // While dragging, draggedOver def is selected row
        if (dragging) {
            // During a drag the real selection is ignored; only the row whose value is draggedOver
            // draws as selected and focused.
            sel = draggedOver == value;
            hasFocus = sel;
        }
        
        // Synthesize label from the bean's instance name and default property
        String label = null;
        LiveBean bean = null;
        BeanInfo beanInfo = null;
        if(value instanceof LiveBean) {
            bean = (LiveBean)value;
            beanInfo = bean.getBeanInfo();
            label = bean.getInstanceName();
            
            // The label uses the default property if there is one: a value of "images/logo.gif" on
            // bean "image1" gives "image1: logo.gif". Boolean, null and empty values add nothing.
            int propIdx = beanInfo.getDefaultPropertyIndex();
            if(propIdx != -1) {
                String propName = beanInfo.getPropertyDescriptors()[propIdx].getName();
                LiveProperty prop = bean.getProperty(propName);
                if(prop != null) {
                    Object val = prop.getValue();
                    if(val != null && !(val instanceof Boolean)) {
                        String valStr = val.toString();
                        if(valStr.length() > 0) {
                            // Show only the last path segment
                            int idx = valStr.lastIndexOf('/');
                            if (idx != -1) {
                                valStr = valStr.substring(idx + 1);
                            }

                            label += ": " + valStr; // NOI18N
                        }
                    }
                }
            } else {
                // Without a default property, plain markup (not a FacesBean) falls back to the
                // element's id attribute, then to its name attribute, and adds nothing if both are
                // empty.
                MarkupBean markupBean = FacesSupport.getMarkupBean(bean);
                if(markupBean != null && !(markupBean instanceof FacesBean)) {
                    String valStr = markupBean.getElement().getAttribute("id"); // NOI18N
                    if(valStr.length() == 0)
                        valStr = markupBean.getElement().getAttribute("name"); // NOI18N
                    if(valStr.length() > 0)
                        label += ": " + valStr; // NOI18N                        
                }
            }
        } else {
            label = tree.convertValueToText(value, sel,
                        expanded, leaf, row, hasFocus);
        }
                
        // The synthesized label is passed in place of the value, so the superclass displays it
        // rather than the bean's own text.
        super.getTreeCellRendererComponent(
            tree, label, sel,
            expanded, leaf, row,
            hasFocus);
        
        // Icon and tooltip
        if (beanInfo != null) {
            Class clazz = beanInfo.getBeanDescriptor().getBeanClass();
            // Icons are cached by bean class, so the first bean rendered for a class fixes the
            // icon, including the tag or bean fallback, for every later bean of that class.
            Icon icon = (Icon)iconCache.get(clazz);
            if (icon == null) {
                Image iconImage = beanInfo.getIcon(BeanInfo.ICON_COLOR_16x16);
                if (iconImage != null) {
                    icon = new ImageIcon(iconImage);
                } else if(value instanceof MarkupLiveBean && ((MarkupLiveBean)value).getElement() != null) {
                    icon = ContextPanel.TAG_ICON;
                } else {
                    icon = ContextPanel.BEAN_ICON;
                }
                iconCache.put(clazz, icon);
            }
            setIcon(icon);
            setToolTipText(bean.getInstanceName() + " (" + 
                ContextPanel.decodeTypeName(beanInfo.getBeanDescriptor().getBeanClass().getName() + ")"));
        }

        return this;
    }
    
    /**
     * Returns the tooltip set during the last render, whatever the mouse position.
     */
    public String getToolTipText(MouseEvent e) {
        return getToolTipText();
    }
    
    /**
     * The drag fields are static, so they affect every renderer; the repaint makes the rows render
     * again with the new highlight.
     */
    static void dragEnter(JTree tree, Object obj) {
        dragging = true;
        draggedOver = obj;
        updateSelection(tree);
    }
    
    static void dragExit(JTree tree) {
        dragging = false;
        draggedOver = null;
        updateSelection(tree);
    }
    
    static void updateSelection(JTree tree) {
        tree.repaint();
    }
    
}
