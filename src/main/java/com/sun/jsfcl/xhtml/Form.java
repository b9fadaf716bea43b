package com.sun.jsfcl.xhtml;

/**
 * The live instance of an XHTML form element.
 */
public class Form {
}
