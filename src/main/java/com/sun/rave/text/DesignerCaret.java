package com.sun.rave.text;

import org.w3c.dom.Text;

/**
 * The caret of inline text editing: a character position in a text node of the page.
 */
public class DesignerCaret {
    private Text text;
    private int offset;

    public DesignerCaret(Text text, int offset) {
        this.text = text;
        this.offset = offset;
    }

    /** Inserts the string at the caret and moves past it. */
    public void replaceSelection(String s) {
        text.insertData(offset, s);
        offset += s.length();
    }
}
