package com.sun.java.browser.dom;

import org.w3c.dom.Document;

/**
 * Stands in for the browser's Java Plug-in DOM API: gives a DOMAction the applet's page document.
 */
public interface DOMAccessor {
    Document getDocument(Object applet);
}
