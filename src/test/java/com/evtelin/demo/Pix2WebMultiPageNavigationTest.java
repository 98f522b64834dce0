/*
 * Walks the multi-page applet's navigation controls on three pages, after each step checking
 * through PagesOnScreen.assertShows that the shown page and its number agree. It starts with
 * initpage 9, past max 3, and expects the last page. It then uses the first, next, last and
 * previous buttons, types a page number into the field and clicks a row of the page list.
 */
package com.evtelin.demo;

import static com.evtelin.PagesOnScreen.assertShows;
import static com.evtelin.PagesOnScreen.click;
import static com.evtelin.PagesOnScreen.press;
import static com.evtelin.PagesOnScreen.type;

import com.evtelin.AppletPage;
import java.applet.Applet;
import java.nio.file.Path;
import javax.swing.JApplet;
import javax.swing.JComponent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Pix2WebMultiPageNavigationTest {
    @TempDir
    Path dir;

    @Test
    void initPageBeyondTheLastButtonsFieldAndListShowTheChosenPage() throws Exception {
        AppletPage.writePages(dir, "p", 1, 3);
        Applet applet = AppletPage.start(AppletPage.writeHtml(dir, AppletPage.MULTIPAGE, "docUrl", dir.toUri().toString(),
                "min", "1", "max", "3", "from", "p", "to", ".jpg", "nbnum", "4", "initpage", "9"));
        try {
            JComponent root = (JComponent) ((JApplet) applet).getContentPane();
            assertShows(root, 3, "3");
            press(root, "Aller à la première page");
            press(root, "Aller à la page suivante");
            assertShows(root, 2, "2");
            press(root, "Aller à la dernière page");
            assertShows(root, 3, "3");
            press(root, "Aller à la page précédente");
            assertShows(root, 2, "2");
            press(root, "Aller à la première page");
            assertShows(root, 1, "1");
            type(root, "3");
            assertShows(root, 3, "3");
            // Typing the number of the page already shown must leave the view on it.
            type(root, "3");
            assertShows(root, 3, "3");
            // List rows start at page 1, so row index 1 is page 2.
            click(root, 1);
            assertShows(root, 2, "2");
        } finally {
            AppletPage.close(applet);
        }
    }
}
