package com.sun.java.browser.dom;

import org.w3c.dom.Document;

/**
 * Stands in for the browser's Java Plug-in DOM API (Common DOM API): gives an applet the document
 * of the page that holds it. The applet host registers that page with setDocument(); without one
 * the DOM is unsupported. The action runs on the caller's thread.
 */
public abstract class DOMService {
    private static Document document;

    /**
     * Called by the applet host with the page document.
     */
    public static void setDocument(Document page) {
        document = page;
    }

    public static DOMService getService(Object applet) throws DOMUnsupportedException {
        final Document page = document;
        if (page == null)
            throw new DOMUnsupportedException("no page document");
        return new DOMService() {
            public Object invokeAndWait(DOMAction action) throws DOMAccessException {
                try {
                    return action.run(new DOMAccessor() {
                        public Document getDocument(Object applet) {
                            return page;
                        }
                    });
                } catch (Exception e) {
                    throw new DOMAccessException(e);
                }
            }
        };
    }

    /**
     * Runs the action with an accessor to the page and returns its result. Any exception from the
     * action comes back as a DOMAccessException.
     */
    public abstract Object invokeAndWait(DOMAction action) throws DOMAccessException;
}
