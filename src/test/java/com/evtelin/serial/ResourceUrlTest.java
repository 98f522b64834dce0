/*
 * Checks how ResourceUrl takes the file name, prints itself, copies another ResourceUrl and
 * resolves relative paths against a base URL.
 */
package com.evtelin.serial;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** URLs as MultipleImage resolves sub-image paths with them. */
class ResourceUrlTest {
    @Test
    void fileAtTheRootAndCopiesKeepTheirFileName() {
        assertEquals("a.png", new ResourceUrl("file:///a.png").getFileName());
        // A URL with no path prints unchanged, without a trailing slash.
        assertEquals("http://host", new ResourceUrl("http://host").toString());
        ResourceUrl copy = new ResourceUrl(new ResourceUrl("http://host/coll/p0001.jpg"));
        assertEquals("p0001.jpg", copy.getFileName());
        assertEquals("http://host/coll/p0001.jpg", copy.toString());
    }

    @Test
    void parentStepsStopAtTheTop() {
        // One "../" leaves /work/a/ for /work/. The second case has two "../" but only one
        // directory, /coll/, above the file, so resolution stops at the host's root.
        assertEquals("file:///work/c.png", new ResourceUrl("../c.png").resolve(new ResourceUrl("file:///work/a/b.xml")).toString());
        assertEquals("http://host/c.png", new ResourceUrl("../../c.png").resolve(new ResourceUrl("http://host/coll/b.xml")).toString());
    }
}
