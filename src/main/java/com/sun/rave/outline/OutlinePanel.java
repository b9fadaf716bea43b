/*
 * Shows one ContextPanel per live context of a FacesModelSet, stacked top to bottom in a grid-bag
 * panel inside a scroll pane. The panel listens to the model set and rebuilds the whole stack
 * whenever a context opens or closes, or when the active web form changes. Panels are cached per
 * context and reused across rebuilds, so their state survives a rebuild. Selection, deletion and
 * paste queries fan out over the currently shown panels in display order.
 */
package com.sun.rave.outline;

import com.sun.beans2.live.LiveBean;
import com.sun.beans2.live.LiveContext;
import com.sun.beans2.live.LiveProjectListener;
import com.sun.rave.designer.DesignViewsCookie;
import com.sun.rave.designer.WebForm;
import com.sun.rave.insync.beans.BeansUnit;
import com.sun.rave.insync.faces.FacesPageUnit;
import com.sun.rave.insync.live.LiveUnit;
import com.sun.rave.insync.models.FacesModelSet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;

public class OutlinePanel extends JPanel implements LiveProjectListener {
    
    protected BorderLayout borderLayout1 = new BorderLayout();
    protected JScrollPane scroll = new JScrollPane();
    protected JPanel flowPanel = new JPanel();
    protected GridBagLayout gridbag = new GridBagLayout();
    protected JPanel filler = new JPanel();
    
    /**
     * Cache of panels keyed by context; this class never removes entries. contextPanels holds only
     * the panels shown by the latest rebuild, in display order.
     */
    protected HashMap contextPanelHash = new HashMap();
    protected ArrayList contextPanels = new ArrayList();
    
    protected FacesModelSet models;
    protected OutlineTopComp view;
    boolean ignoreTreeSelection = false;
    protected WebForm activeWebForm;
    
    public OutlinePanel(OutlineTopComp view) {
        this.view = view;
        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public OutlineTopComp getOutlineTopComp() {
        return view;
    }
    
    public ContextPanel getContextPanel(LiveContext context) {
        return (ContextPanel)contextPanelHash.get(context);
    }
    
    public void setIgnoreTreeSelection(boolean ignore) {
        ignoreTreeSelection = ignore;
    }

    public boolean isIgnoreTreeSelection() {
        return ignoreTreeSelection;
    }
    
    public void showContextPanel(ContextPanel cp) {
        flowPanel.scrollRectToVisible(cp.getBounds());
    }
    
    /**
     * The listener is detached from the old set before attaching to the new one, so only one model
     * set notifies this panel; passing null just detaches.
     */
    protected void setModels(FacesModelSet models) {
       if (this.models != null)
            this.models.removeLiveProjectListener(this);
        
        this.models = models;
        if (models != null) this.models.addLiveProjectListener(this);
    }
    
                
    /**
     * The model set is adopted only from the first non-null web form; later forms never replace
     * it. The stack is then rebuilt and laid out again.
     */
    void setActiveWebForm(WebForm webForm) {
        if (webForm != null) {
            if (this.models == null)
                setModels(webForm.getModel().getOwner());
            if (webForm.getModel().isBusted()) {
            }
        }
                
        activeWebForm = webForm;
        
        updateModelViews();
        
        repaint(100);
        validate();
        doLayout();
    }
    
    /**
     * Orders contexts by scope (request, session, application, none) and alphabetically by display
     * name within each scope. Example: b(session), a(request), c(session) gives a, b, c. Because
     * the TreeMap is keyed by display name, two contexts with the same name keep only the last
     * one, and contexts with any other scope value are dropped. A null array yields an empty one.
     */
    protected LiveContext[] sortContexts(LiveContext[] src) {
        if (src == null)
            return new LiveContext[0];
        
        ArrayList requests = new ArrayList();
        ArrayList sessions = new ArrayList();
        ArrayList applications = new ArrayList();
        ArrayList nones = new ArrayList();
        
        TreeMap map = new TreeMap();
        for(int i = 0; i < src.length; i++) {
            map.put(src[i].getDisplayName(), src[i]);
        }
        
        String[] keys = (String[])map.keySet().toArray(new String[map.size()]);
        
        for(int i = 0; i < keys.length; i++) {
            LiveContext context = (LiveContext)map.get(keys[i]);
            Object scope = context.getContextData("scope");
            if ("request".equals(scope))
                requests.add(context);
        }
        
        for(int i = 0; i < keys.length; i++) {
            LiveContext context = (LiveContext)map.get(keys[i]);
            Object scope = context.getContextData("scope");
            if ("session".equals(scope))
                sessions.add(context);
        }
        
        for(int i = 0; i < keys.length; i++) {
            LiveContext context = (LiveContext)map.get(keys[i]);
            Object scope = context.getContextData("scope");
            if ("application".equals(scope))
                applications.add(context);
        }
        
        for(int i = 0; i < keys.length; i++) {
            LiveContext context = (LiveContext)map.get(keys[i]);
            Object scope = context.getContextData("scope");
            if ("none".equals(scope))
                nones.add(context);
        }
        
        // The request list is reused as the result, so the other groups are appended after it.
        ArrayList result = requests;
        result.addAll(sessions);
        result.addAll(applications);
        result.addAll(nones);
        
        src = (LiveContext[])result.toArray(new LiveContext[result.size()]);
        return src;
    }
    
    private void updateModelViews() {
        if (models == null)
            return;

        //keep track of the page with focus
        LiveUnit activeUnit = null;
        if (activeWebForm != null) {
            activeUnit = activeWebForm.getModel().getLiveUnit();
        }

        LiveContext[] contexts = models.getContexts();
        contexts = sortContexts(contexts);
        
        ArrayList prelims = new ArrayList();
        HashMap liveUnitToWebForm = new HashMap();
        
        for(int i = 0; i < contexts.length; i++) {
            prelims.add(contexts[i]);
            // Every context is assumed to be a LiveUnit; any other type fails this cast with a
            // ClassCastException.
            LiveUnit liveUnit = (LiveUnit) contexts[i];
            
            // not a faces unit, skip...
            BeansUnit beansUnit = liveUnit.getBeansUnit();
            // Non-faces units were already added to prelims, so they are still shown, just without
            // a web form.
            if (!(beansUnit instanceof FacesPageUnit)) continue;
            
            FileObject jsf = 
                ((FacesPageUnit)beansUnit).getPageUnit().getFileObject();
            
            DesignViewsCookie dvCookie = null;
            WebForm webform = null;
            try {
                // A page whose data object or design-views cookie is not found gets no map entry,
                // so its panel is built with a null web form.
                dvCookie = (DesignViewsCookie) DataObject.find(jsf).getCookie(DesignViewsCookie.class);
                if (dvCookie != null) {
                   webform = dvCookie.getWebForm();
                   liveUnitToWebForm.put(contexts[i],webform);
                }
            } catch (DataObjectNotFoundException ex) {
                // ignore this now.
            }
        }
        
        // Listeners are removed from every known panel and re-added only for the contexts shown
        // below. Each shown panel is therefore registered exactly once, and panels of vanished
        // contexts stay detached and leave the list.
        for(int i = 0; i < contextPanels.size(); i++) {
            ContextPanel panel = (ContextPanel)contextPanels.get(i);
            panel.getContext().removeLiveContextListener(panel);
        }
        contextPanels.clear();
        
        flowPanel.removeAll();

        // Column 0, one cell per row, full horizontal weight and fill, no vertical weight, so each
        // panel keeps its preferred height and stretches to the panel width.
        GridBagConstraints gbc = new GridBagConstraints
            ( 0,0
            ,1,1
            ,1.0,0.0
            ,GridBagConstraints.CENTER
            ,GridBagConstraints.HORIZONTAL
            ,new Insets(0, 0, 0, 0)
            ,0, 0
            );
        
        for(int i = 0; i < prelims.size(); i++) {
            LiveContext context = (LiveContext) prelims.get(i);
            ContextPanel panel = (ContextPanel)contextPanelHash.get(context);
            // Only contexts without a cached panel get a new one; the active flag passed here is
            // set again below for reused panels too.
            if (panel == null) {
                // new context, need to set up its panel
                panel = new ContextPanel(this, context, (WebForm)liveUnitToWebForm.get(context),context == activeUnit);				
                contextPanelHash.put(context,panel);
            }
            contextPanels.add(panel);
            panel.getContext().addLiveContextListener(panel);
            // Recomputed on every rebuild because the focused page can change between rebuilds.
            panel.setActive(context == activeUnit);
            gbc.gridy = i;
            flowPanel.add(panel, gbc);   
        }
        // The filler sits in the row after the last panel and takes all spare vertical space,
        // keeping the panels packed at the top.
        gbc.gridy = prelims.size();
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        flowPanel.add(filler,gbc);
        flowPanel.revalidate();
        flowPanel.repaint();
    }
    
    /**
     * Returns true when no panel is shown.
     */
    public boolean isSelectionEmpty() {
        for(int i = 0; i < contextPanels.size(); i++) {
            if (!((ContextPanel)contextPanels.get(i)).isSelectionEmpty())
                return false;
        }
        return true;
    }
    
    /**
     * Beans are matched to panels by identity of their context. A null array hands every panel an
     * empty array, clearing all selections; beans whose context has no shown panel are ignored.
     */
    public void selectBeans(LiveBean[] beans) {
        // each panel gets only the beans that belong to its own context.
        ArrayList selection = new ArrayList();
        for(int i = 0; i < contextPanels.size(); i++) {
            ContextPanel panel = (ContextPanel)contextPanels.get(i);
            selection.clear();
            for(int j = 0; beans != null && j < beans.length; j++) {
                if (beans[j].getContext() == panel.getContext())
                    selection.add(beans[j]);
            }
            panel.selectBeans((LiveBean[]) selection.toArray(new LiveBean[selection.size()]));
        }
    }
    
    /**
     * Every shown panel except the given one is cleared with a null selection.
     */
    public void clearOtherSelections(ContextPanel active) {
        for(int i = 0; i < contextPanels.size(); i++) {
            ContextPanel panel = (ContextPanel)contextPanels.get(i);
            if (panel != active)
                panel.selectBeans(null);
        }
    }
    
    void deleteSelection() {
        for(int i = 0; i < contextPanels.size(); i++) {
            ((ContextPanel)contextPanels.get(i)).deleteSelection();
        }
    }
    
    /**
     * The first panel in display order that reports a paste parent wins; null when none does.
     */
    protected LiveBean getPasteParent() {
        for(int i = 0; i < contextPanels.size(); i++) {
            ContextPanel panel = (ContextPanel)contextPanels.get(i);
            LiveBean bean = panel.getPasteParent();
            if (bean != null)
                return bean;
        }
        return null;
    }
    
    /**
     * Like getPasteParent, the first selected bean found in display order is returned.
     */
    protected LiveBean getFirstSelected() {
        for(int i = 0; i < contextPanels.size(); i++) {
            ContextPanel panel = (ContextPanel)contextPanels.get(i);
            LiveBean bean = panel.getSelectedBean();
            if (bean != null)
                return bean;
        }
        return null;
    }
    
    /**
     * Called from the constructor, before any model set is assigned, so the closing
     * updateModelViews call returns at once and the stack stays empty until setActiveWebForm or
     * setModels runs.
     */
    private void jbInit() throws Exception {
        this.setLayout(borderLayout1);
        
        flowPanel.setOpaque(true);
        flowPanel.setLayout(gridbag);
        
        filler.setBackground(Color.white);
        filler.setPreferredSize(new Dimension(1, 1));
        
        scroll.getVerticalScrollBar().setUnitIncrement(10);
        scroll.getHorizontalScrollBar().setUnitIncrement(10);
        
        this.add(scroll, BorderLayout.CENTER);
        scroll.getViewport().add(flowPanel, null);
        updateModelViews();
    }

    /**
     * Opening or closing any context rebuilds the whole stack, whichever context it was.
     */
    public void contextOpened(LiveContext context) {
        updateModelViews();
    }

    public void contextClosed(LiveContext context) {
        updateModelViews();
    }
}
