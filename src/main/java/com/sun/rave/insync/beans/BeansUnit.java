package com.sun.rave.insync.beans;

/**
 * The source unit behind a context's beans. A context that is not a page has only this.
 */
public class BeansUnit {
}
