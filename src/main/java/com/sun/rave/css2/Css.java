/*
 * Reads and writes CSS properties kept only in an element's inline style attribute, chosen by the
 * integer codes that name maps to property names. Each call parses the attribute into an ordered
 * name-to-value map, changes it and writes it back. Declaration order is kept, and a property that
 * is set again stays in its place. Reads return a shared constant for the values in CONSTANTS,
 * otherwise a new identifier StringValue.
 */
package com.sun.rave.css2;

import com.sun.rave.insync.markup.css.CssValueConstants;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.batik.css.engine.value.StringValue;
import org.apache.batik.css.engine.value.Value;
import org.w3c.dom.Element;
import org.w3c.dom.css.CSSPrimitiveValue;

/**
 * Stand-in for the page renderer's CSS engine: styles are read from and written to the
 * element's inline style attribute alone.
 */
public class Css {
    private static final HashMap CONSTANTS = new HashMap();
    static {
        CONSTANTS.put("absolute", CssValueConstants.ABSOLUTE_VALUE); // NOI18N
        CONSTANTS.put("fixed", CssValueConstants.FIXED_VALUE); // NOI18N
        CONSTANTS.put("grid", CssValueConstants.GRID_VALUE); // NOI18N
    }

    /** The element's value of the property, or null when its style does not set it. */
    public static Value getComputedStyle(Element element, int property) {
        // For example, style "left: 10px; top:5px" with code 38 reads "left" and gives "10px".
        String value = (String)parse(element).get(name(property));
        if (value == null)
            return null;
        // Returning the shared constant lets callers such as CssBox compare positions with ==.
        Value constant = (Value)CONSTANTS.get(value);
        return constant != null ? constant : new StringValue(CSSPrimitiveValue.CSS_IDENT, value);
    }

    public static void setLocalStyleValue(Element element, int property, String value) {
        LinkedHashMap style = parse(element);
        style.put(name(property), value);
        write(element, style);
    }

    public static void removeLocalStyleValue(Element element, int property) {
        LinkedHashMap style = parse(element);
        style.remove(name(property));
        write(element, style);
    }

    private static String name(int property) {
        switch (property) {
        case 30: return "height"; // NOI18N
        case 38: return "left"; // NOI18N
        case 40: return "top"; // NOI18N
        case 47: return "position"; // NOI18N
        case 54: return "width"; // NOI18N
        case 55: return "z-index"; // NOI18N
        case 56: return "display"; // NOI18N
        }
        // Any code not listed above throws, so a new property needs its own case.
        throw new IllegalArgumentException("CSS property " + property); // NOI18N
    }

    private static LinkedHashMap parse(Element element) {
        LinkedHashMap style = new LinkedHashMap();
        String[] declarations = element.getAttribute("style").split(";"); // NOI18N
        for (int i = 0; i < declarations.length; i++) {
            int colon = declarations[i].indexOf(':');
            // Declarations with no colon, or an empty name before it, are skipped. A repeated name
            // keeps its first position but takes the last value.
            if (colon > 0)
                style.put(declarations[i].substring(0, colon).trim(), declarations[i].substring(colon + 1).trim());
        }
        return style;
    }

    private static void write(Element element, LinkedHashMap style) {
        StringBuffer sb = new StringBuffer();
        for (Iterator it = style.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry)it.next();
            if (sb.length() > 0)
                sb.append("; "); // NOI18N
            // Writes each pair as "name: value", joined by "; ".
            sb.append(e.getKey()).append(": ").append(e.getValue()); // NOI18N
        }
        // When no declarations remain, the attribute is removed instead of being left empty.
        if (sb.length() > 0)
            element.setAttribute("style", sb.toString()); // NOI18N
        else
            element.removeAttribute("style"); // NOI18N
    }
}
