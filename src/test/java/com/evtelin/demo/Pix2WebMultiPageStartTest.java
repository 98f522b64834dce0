package com.evtelin.demo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evtelin.AppletPage;
import com.evtelin.PagesOnScreen;
import java.nio.file.Path;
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
            PagesOnScreen.assertShows(applet.getContentPane(), 1, "1");
            assertEquals(3, PagesOnScreen.list(applet.getContentPane()).getModel().getSize());
        } finally {
            AppletPage.close(applet);
        }
    }
}
