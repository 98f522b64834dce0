/*
 * Fetches the HTML document that holds a given applet, as an action run through the browser's DOM
 * bridge: run asks the passed accessor for that applet's document and returns it as an
 * HTMLDocument.
 */
package com.evtelin.demo;

import com.sun.java.browser.dom.DOMAccessor;
import com.sun.java.browser.dom.DOMAction;

import java.applet.Applet;

import org.w3c.dom.html.HTMLDocument;

class DocumentLookupAction implements DOMAction {

    // Member Variables -----------------------------------------------------------
    
    private final Pix2WebMultiPage page;
    private final Applet applet;
    
    
    // Constructors ---------------------------------------------------------------
    
    DocumentLookupAction(Pix2WebMultiPage page, Applet applet) {
        this.page = page;
        this.applet = applet;
    }

    
    // Member Methods -------------------------------------------------------------

    public Object run(DOMAccessor accessor) {
        // A document that is not an HTMLDocument makes this cast throw ClassCastException instead
        // of being returned.
        return (HTMLDocument)accessor.getDocument(applet);
    }
}
