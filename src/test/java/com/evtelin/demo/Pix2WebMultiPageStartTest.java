package com.evtelin.demo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtelin.AppletPage;
import java.awt.Color;
import java.nio.file.Path;
import javax.swing.JList;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Pix2WebMultiPageStartTest {
    @TempDir
    Path dir;

    @Test
    void opensOnPageOneWithItsPageList() throws Exception {
        AppletPage.writePages(dir, "p", 1, 3);
        Pix2WebMultiPage applet = (Pix2WebMultiPage) AppletPage.start(AppletPage.writeHtml(dir, AppletPage.MULTIPAGE,
                "docUrl", dir.toUri().toString(), "min", "1", "max", "3", "from", "p", "to", ".jpg", "nbnum", "4"));
        try {
            Color shown = new Color(Pix2WebMultiPage.getImageView(applet).getImage2().getBitmap(null, null).getRGB(10, 10));
            Color page = AppletPage.pageColor(1);
            assertTrue(Math.abs(shown.getRed() - page.getRed()) < 10 && Math.abs(shown.getBlue() - page.getBlue()) < 10, shown.toString());
            assertEquals("1", Pix2WebMultiPage.getPageNumberFieldOf(applet).getText());
            assertEquals(3, AppletPage.find(applet.getContentPane(), JList.class).get(0).getModel().getSize());
        } finally {
            AppletPage.close(applet);
        }
    }
}
