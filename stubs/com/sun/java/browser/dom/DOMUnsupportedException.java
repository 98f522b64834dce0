package com.sun.java.browser.dom;

/**
 * Stands in for the browser's Java Plug-in DOM API: the host offers no DOM access.
 */
public class DOMUnsupportedException extends Exception {
    private static final long serialVersionUID = 1L;

    public DOMUnsupportedException(String message) {
        super(message);
    }
}
