package com.sun.java.browser.dom;

/**
 * Stands in for the browser's Java Plug-in DOM API: the work handed to DOMService.invokeAndWait.
 */
public interface DOMAction {
    Object run(DOMAccessor accessor);
}
