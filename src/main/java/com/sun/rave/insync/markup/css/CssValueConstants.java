package com.sun.rave.insync.markup.css;

import org.apache.batik.css.engine.value.StringValue;
import org.apache.batik.css.engine.value.Value;
import org.w3c.dom.css.CSSPrimitiveValue;

/**
 * The CSS values that the designer compares by identity.
 */
public class CssValueConstants {
    public static final Value ABSOLUTE_VALUE = new StringValue(CSSPrimitiveValue.CSS_IDENT, "absolute"); // NOI18N
    public static final Value FIXED_VALUE = new StringValue(CSSPrimitiveValue.CSS_IDENT, "fixed"); // NOI18N
    public static final Value GRID_VALUE = new StringValue(CSSPrimitiveValue.CSS_IDENT, "grid"); // NOI18N
}
