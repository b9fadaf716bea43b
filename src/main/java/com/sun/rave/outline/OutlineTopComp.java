package com.sun.rave.outline;

import com.sun.beans2.live.LiveBean;
import com.sun.beans2.live.LiveContext;
import com.sun.beans2.live.markup.MarkupPosition;
import com.sun.rave.css2.FacesSupport;
import com.sun.rave.designer.SelectionTopComp;
import com.sun.rave.designer.WebForm;
import com.sun.rave.insync.live.LiveBeanNode;
import com.sun.rave.insync.models.FacesModelSet;
import com.sun.rave.project.model.Portfolio;
import com.sun.rave.project.model.ProjectStateEvent;
import com.sun.rave.project.model.ProjectStateListener;
import com.sun.rave.project.model.WebAppProject;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;

import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.w3c.dom.Element;

/**
 * Top component for the Application Outline pane
 */
public class OutlineTopComp extends SelectionTopComp implements ProjectStateListener {
    
    private static OutlineTopComp instance;
    
    private boolean initialized = false;
    private OutlinePanel structurePanel;
    
    /**
     * The constructor records itself as the shared instance, and the tab is hidden when it is
     * alone in its mode.
     */
    private OutlineTopComp() {
        putClientProperty("TabPolicy", "HideWhenAlone"); // NOI18N
        instance = this;
        setId("structure"); // NOI18N
    }
    
    /** 
     * Returns the shared instance, creating it and registering it as a
     * project state listener on first use.
     */ 
    public static OutlineTopComp getInstance() {
        // The project listener is added only when this method creates the instance, so it is
        // registered once.
        if (instance == null) {
            instance = new OutlineTopComp();
            Portfolio.addProjectStateListener(instance);
        }
        return instance;
    }
    
    /**
     * Only valid once componentOpened has created the panel; before that structurePanel is null.
     */
    public ContextPanel getContextPanel(LiveContext context) {
        return structurePanel.getContextPanel(context);
    }

    public void projectCreated(ProjectStateEvent e) {
        // Look to the projectOpened method for creation help.
    }

    public void projectClosing(ProjectStateEvent e) {
        // Look to the projectClosed method for clean up help.        
    }

    public void projectRenamed(ProjectStateEvent e) {
        // TODO - consider what to do when the project is renamed.
        // Look to the projectClosed method for clean up help.                
    }

    public void projectClosed(ProjectStateEvent e) {
        // We want to make sure that we get rid of all references to the project
        if (structurePanel != null)
            structurePanel.setModels(null);
        setCurrent(null);
        if (structurePanel != null)
            structurePanel.repaint(100);
    }

    public void projectOpened(ProjectStateEvent e) {
        // We want to create the basic tree of the project.
        // Look to the projectClosed method for clean up help.
        setCurrent(null);
        if (structurePanel != null) {
            // Assumes every opened project is a WebAppProject; any other type fails this cast.
            structurePanel.setModels(FacesModelSet.getInstance((WebAppProject) e.getProject()));
            structurePanel.repaint(100);            
        }        
    }

    /** This keeps track of the webform associated to this component.
     */
    public void setCurrent(WebForm form) {
        // Setting the same form again returns early and does not notify the panel.
        if (webform == form)
            return;
        webform = form;
        if (structurePanel != null)
            structurePanel.setActiveWebForm(form);
    }
    
    public void selectBeans(LiveBean[] beans) {
        if (structurePanel != null)
            structurePanel.selectBeans(beans);
    }
    
    protected void componentOpened() {
        // The panel is built only on the first open; later opens reuse it.
        if (initialized)
            return;
        initialized = true;
        structurePanel = new OutlinePanel(this);
        setLayout(new BorderLayout());
        add(structurePanel,BorderLayout.CENTER);
        // A form set before the first open is passed to the panel here.
        if (webform != null)
            structurePanel.setActiveWebForm(webform);
    }

    public String getName() {
        return NbBundle.getMessage(OutlineTopComp.class, "Structure"); // NOI18N
    }

    public Image getIcon() {
        return Utilities.loadImage("com/sun/rave/designer/app-outline-tab.png");
    }
    
    /** Returns the help context for this component
    * @return the help context for this component
    */
    public HelpCtx getHelpCtx () {
        return new HelpCtx ("projrave_ui_elements_project_nav_about_app_outline");
    }

    /**
     * Sets the component keyboard focus to the appropriate subcomponent of the
     * containing window.
     */
    @Override
    public void requestFocus() {
        super.requestFocus();
        if (structurePanel != null) {
            structurePanel.requestFocus();
        }
    }
    
    public int getPersistenceType() {
        return PERSISTENCE_ALWAYS; // OK; this is a singleton.
    }    
    
    protected boolean isSelectionEmpty() {
        return structurePanel == null || structurePanel.isSelectionEmpty();
    }
    
    protected void deleteSelection() {
        if (structurePanel == null)
            return;
        structurePanel.deleteSelection();
    }
    
    protected Transferable copy() {
        // Returns null when nothing is activated. Nodes that are not bean nodes, and beans
        // FacesSupport reports as special, are left out.
        Node[] nodes = getActivatedNodes();
        if (nodes == null || nodes.length == 0)
            return null;
        
        ArrayList beans = new ArrayList(nodes.length);
        for (int i = 0; i < nodes.length; i++) {
            if (!(nodes[i] instanceof LiveBeanNode))
                continue;
            LiveBean b = ((LiveBeanNode)nodes[i]).getLiveBean();
            if (!FacesSupport.isSpecialBean(webform, b))
                beans.add(b);
        }
        
        // Children are copied along with their parents
        removeChildrenBeans(beans);
        LiveBean[] bl = (LiveBean[])beans.toArray(new LiveBean[beans.size()]);
        return copyBeans(bl);
    }
    
    public Transferable copyBeans(LiveBean[] beans) {
        // Without a current form there is nothing to copy from.
        if (webform == null)
            return null;
        return webform.getModel().getLiveUnit().copyBeans(beans);
    }    
    
    protected LiveBean getPasteParent() {
        return structurePanel.getPasteParent();
    }
    
    protected MarkupPosition getPasteMarkupPosition() {
        // A position is returned only when the first selected bean differs from the paste parent
        // and both map to elements; otherwise null.
        LiveBean parent = getPasteParent();
        if (parent == null)
            return null;
        LiveBean bean = structurePanel.getFirstSelected();        
        if (parent != bean) {
            Element refEl = FacesSupport.getElement(bean);
            Element parentEl = FacesSupport.getElement(parent);
            if (refEl != null && parentEl != null)
                return new MarkupPosition(parentEl, refEl);
        }
        return null;
    }
    
    protected Point getPastePosition() {
        // Pasting at a specific position is not supported
        return null;
    }

}
