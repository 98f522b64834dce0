package com.sun.java.browser.dom;

/**
 * Stands in for the browser's Java Plug-in DOM API: a DOMAction failed.
 */
public class DOMAccessException extends Exception {
    private static final long serialVersionUID = 1L;

    public DOMAccessException(Throwable cause) {
        super(cause);
    }
}
