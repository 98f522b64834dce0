/*
 * Runs the shared destroy scenario, written for the collection applet, against the multi-page
 * applet code, so that one body checks both applets. The scenario takes the temp directory for the
 * files it writes.
 */
package com.evtelin.demo;

import com.evtelin.AppletPage;
import com.evtelin.applet.Pix2WebCollectionDestroyTest;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Pix2WebMultiPageDestroyTest {
    @TempDir
    Path dir;

    @Test
    void destroyLeavesNoThreadOfTheProgramAndEmptiesTheCache() throws Exception {
        Pix2WebCollectionDestroyTest.destroyStopsEverything(dir, AppletPage.MULTIPAGE);
    }
}
