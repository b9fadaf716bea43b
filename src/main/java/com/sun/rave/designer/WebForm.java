/*
 * Ties a page's FacesModel to the text document, selection manager and designer pane made for it.
 * Each of the three receives this form when it is constructed, and the markup is reached through
 * the model.
 */
package com.sun.rave.designer;

import com.sun.rave.insync.markup.MarkupUnit;
import com.sun.rave.insync.models.FacesModel;
import com.sun.rave.text.Document;

/**
 * One page open in the designer.
 */
public class WebForm {
    private FacesModel model;
    private Document document;
    private SelectionManager selection;
    private DesignerPane pane;

    public WebForm(FacesModel model) {
        // The model is stored first, so the helpers' constructors can already reach it through
        // getModel.
        this.model = model;
        document = new Document(this);
        selection = new SelectionManager(this);
        pane = new DesignerPane(this);
    }

    public DesignerPane getPane() {
        return pane;
    }

    public FacesModel getModel() {
        return model;
    }

    public Document getDocument() {
        return document;
    }

    public MarkupUnit getMarkup() {
        return model.getMarkupUnit();
    }

    public SelectionManager getSelection() {
        return selection;
    }
}
