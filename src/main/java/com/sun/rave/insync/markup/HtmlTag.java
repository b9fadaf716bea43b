package com.sun.rave.insync.markup;

/**
 * HTML tags; a box's tag is compared by identity.
 */
public class HtmlTag {
    public static final HtmlTag FORM = new HtmlTag("form"); // NOI18N

    public final String name;

    private HtmlTag(String name) {
        this.name = name;
    }
}
