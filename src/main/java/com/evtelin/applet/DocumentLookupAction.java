/*
 * DOMAction that, when a DOMAccessor runs it, returns the HTML document of the page holding the
 * given applet.
 */
package com.evtelin.applet;

import com.sun.java.browser.dom.DOMAccessor;
import com.sun.java.browser.dom.DOMAction;

import java.applet.Applet;

import org.w3c.dom.html.HTMLDocument;

class DocumentLookupAction implements DOMAction {
	private final Pix2WebCollection collection;
	private final Applet applet;

	DocumentLookupAction(Pix2WebCollection collection, Applet applet) {
		this.collection = collection;
		this.applet = applet;
    }

	public Object run(DOMAccessor accessor) {
		// The cast expects an HTML page; any other document type throws ClassCastException.
		return (HTMLDocument) accessor.getDocument(applet);
	}
}
