package com.sun.rave.insync.faces;

import com.sun.rave.insync.beans.BeansUnit;
import com.sun.rave.insync.markup.MarkupUnit;

/**
 * The beans unit of a page, whose beans come from its markup.
 */
public class FacesPageUnit extends BeansUnit {
    private MarkupUnit pageUnit;

    public FacesPageUnit(MarkupUnit pageUnit) {
        this.pageUnit = pageUnit;
    }

    public MarkupUnit getPageUnit() {
        return pageUnit;
    }
}
