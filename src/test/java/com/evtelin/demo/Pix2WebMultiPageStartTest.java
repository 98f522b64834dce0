/*
 * Runs the collection applet's start scenario with the multi-page applet code, checking that it
 * opens on page one with its page list.
 */
package com.evtelin.demo;

import com.evtelin.AppletPage;
import com.evtelin.applet.Pix2WebCollectionStartTest;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Pix2WebMultiPageStartTest {
    @TempDir
    Path dir;

    @Test
    void opensOnPageOneWithItsPageList() throws Exception {
        Pix2WebCollectionStartTest.opensOnPageOneWithItsPageList(dir, AppletPage.MULTIPAGE);
    }
}
