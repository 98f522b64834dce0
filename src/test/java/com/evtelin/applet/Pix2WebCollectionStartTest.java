/*
 * Checks the start-up of the collection applet: with a three-page collection it shows page 1 in
 * both views and lists all three pages, and without docUrl its content pane is the splash panel.
 * opensOnPageOneWithItsPageList is public and static so that it can also run on other applet
 * classes.
 */
package com.evtelin.applet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtelin.AppletPage;
import com.evtelin.PagesOnScreen;
import com.evtelin.ui.SplashPanel;
import java.nio.file.Path;
import javax.swing.JApplet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class Pix2WebCollectionStartTest {
    @TempDir
    Path dir;

    /** Starts the page's applet on a collection of three pages: it shows page 1 and lists all three. */
    public static void opensOnPageOneWithItsPageList(Path dir, String code) throws Exception {
        AppletPage.writePages(dir, "p", 1, 3);
        JApplet applet = (JApplet) AppletPage.start(AppletPage.writeHtml(dir, code,
                "docUrl", dir.toUri().toString(), "min", "1", "max", "3", "from", "p", "to", ".jpg", "nbnum", "4"));
        try {
            PagesOnScreen.assertShows(applet.getContentPane(), 1, "1");
            assertEquals(3, PagesOnScreen.list(applet.getContentPane()).getModel().getSize());
        } finally {
            // In finally, so the applet and its window are closed even when an assertion fails.
            AppletPage.close(applet);
        }
    }

    @Test
    void opensOnPageOneWithItsPageList() throws Exception {
        opensOnPageOneWithItsPageList(dir, AppletPage.COLLECTION);
    }

    @Test
    void withoutDocUrlShowsTheServiceSplash() throws Exception {
        Pix2WebCollection applet = (Pix2WebCollection) AppletPage.start(AppletPage.writeHtml(dir, AppletPage.COLLECTION,
                "min", "1"));
        try {
            assertTrue(applet.getContentPane() instanceof SplashPanel);
        } finally {
            AppletPage.close(applet);
        }
    }
}
