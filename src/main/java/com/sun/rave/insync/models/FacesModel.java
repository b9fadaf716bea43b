package com.sun.rave.insync.models;

import com.sun.rave.designer.DesignViewsCookie;
import com.sun.rave.designer.WebForm;
import com.sun.rave.insync.live.LiveUnit;
import com.sun.rave.insync.markup.MarkupUnit;

import java.io.File;

import org.openide.ErrorManager;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;

/**
 * The model of one context: its live unit and, for a page, its markup. Changes are made under
 * the write lock; releasing the outermost lock syncs the beans and writes the page's file.
 */
public class FacesModel {
    private FacesModelSet owner;
    private MarkupUnit markupUnit;
    private LiveUnit liveUnit;
    private boolean busted;
    private int lockCount;
    private WebForm webform;

    FacesModel(FacesModelSet owner, String name, String scope, File page) {
        this.owner = owner;
        if (page != null) {
            FileObject fo = new FileObject(page);
            try {
                markupUnit = new MarkupUnit(fo);
            } catch (Exception e) {
                busted = true;
            }
            if (markupUnit != null) {
                try {
                    DataObject.find(fo).addCookie(new DesignViewsCookie() {
                        public WebForm getWebForm() {
                            if (webform == null)
                                webform = new WebForm(FacesModel.this);
                            return webform;
                        }
                    });
                } catch (Exception e) {
                    ErrorManager.getDefault().notify(e);
                }
            }
        }
        liveUnit = new LiveUnit(this, name, scope);
    }

    public FacesModelSet getOwner() {
        return owner;
    }

    public LiveUnit getLiveUnit() {
        return liveUnit;
    }

    /** Null when the context is not a page, or its markup did not parse. */
    public MarkupUnit getMarkupUnit() {
        return markupUnit;
    }

    /** True when the page's markup did not parse. */
    public boolean isBusted() {
        return busted;
    }

    public void writeLock(String description) {
        lockCount++;
    }

    public void writeUnlock() {
        if (--lockCount > 0)
            return;
        if (markupUnit != null)
            markupUnit.save();
        liveUnit.sync(true);
    }

    public boolean isWriteLocked() {
        return lockCount > 0;
    }
}
