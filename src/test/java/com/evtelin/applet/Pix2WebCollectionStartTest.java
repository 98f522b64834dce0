package com.evtelin.applet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtelin.AppletPage;
import com.evtelin.display.ImageDisplayView;
import com.evtelin.ui.SplashPanel;
import java.awt.Color;
import java.nio.file.Path;
import javax.swing.JList;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Pix2WebCollectionStartTest {
    @TempDir
    Path dir;

    static void assertShowsPage(ImageDisplayView view, int n) {
        Color shown = new Color(view.getImage2().getBitmap(null, null).getRGB(10, 10));
        Color page = AppletPage.pageColor(n);
        assertTrue(Math.abs(shown.getRed() - page.getRed()) < 10 && Math.abs(shown.getGreen() - page.getGreen()) < 10
                && Math.abs(shown.getBlue() - page.getBlue()) < 10, "page " + n + " expected, shows " + shown);
    }

    @Test
    void opensOnPageOneWithItsPageList() throws Exception {
        AppletPage.writePages(dir, "p", 1, 3);
        Pix2WebCollection applet = (Pix2WebCollection) AppletPage.start(AppletPage.writeHtml(dir, AppletPage.COLLECTION,
                "docUrl", dir.toUri().toString(), "min", "1", "max", "3", "from", "p", "to", ".jpg", "nbnum", "4"));
        try {
            assertShowsPage(Pix2WebCollection.getImageController(applet), 1);
            assertEquals("1", Pix2WebCollection.getPageField(applet).getText());
            assertEquals(3, AppletPage.find(applet.getContentPane(), JList.class).get(0).getModel().getSize());
        } finally {
            AppletPage.close(applet);
        }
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
