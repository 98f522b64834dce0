/*
 * Opens a collection of numbered pages and drives it as a user would, through the buttons found by
 * tooltip, typing in the page field and clicks in the page list, checking after each move the page
 * shown and the number in the field. It also checks how a page whose file is missing is recorded
 * and shown, and that each list row gets its thumbnail from its own _tnl file. Each test starts
 * from a fresh directory, and the applet is closed after each test.
 */
package com.evtelin.applet;

import static com.evtelin.PagesOnScreen.assertClosed;
import static com.evtelin.PagesOnScreen.assertShows;
import static com.evtelin.PagesOnScreen.click;
import static com.evtelin.PagesOnScreen.press;
import static com.evtelin.PagesOnScreen.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtelin.AppletPage;
import com.evtelin.PagesOnScreen;
import com.evtelin.page.PageCollection;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import javax.swing.JComponent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Moving between the pages of a collection, and the thumbnails of its page list. */
class Pix2WebCollectionNavigationTest {
    /**
     * press finds the buttons by these exact tooltip texts.
     */
    static final String FIRST = "Aller à la première page", PREVIOUS = "Aller à la page précédente",
            NEXT = "Aller à la page suivante", LAST = "Aller à la dernière page";

    @TempDir
    Path dir;
    Pix2WebCollection applet;

    JComponent start(int pages, String... more) throws Exception {
        // Parameters for pages p0001 to pNNNN.jpg with four-digit numbers, followed by any extra
        // name/value pairs from more.
        String[] all = Stream.concat(Stream.of("docUrl", dir.toUri().toString(), "min", "1", "max", String.valueOf(pages),
                "from", "p", "to", ".jpg", "nbnum", "4"), Stream.of(more)).toArray(String[]::new);
        applet = (Pix2WebCollection) AppletPage.start(AppletPage.writeHtml(dir, AppletPage.COLLECTION, all));
        return (JComponent) applet.getContentPane();
    }

    @AfterEach
    void close() throws Exception {
        if (applet != null)
            AppletPage.close(applet);
    }

    @Test
    void buttonsFieldListAndInitPageShowTheChosenPage() throws Exception {
        AppletPage.writePages(dir, "p", 1, 4);
        JComponent root = start(4, "initpage", "3");
        assertShows(root, 3, "3");
        press(root, FIRST);
        assertShows(root, 1, "1");
        // Moving before the first page or past the last leaves the page unchanged.
        press(root, PREVIOUS);
        assertShows(root, 1, "1");
        press(root, NEXT);
        assertShows(root, 2, "2");
        press(root, LAST);
        assertShows(root, 4, "4");
        press(root, NEXT);
        assertShows(root, 4, "4");
        press(root, PREVIOUS);
        assertShows(root, 3, "3");
        type(root, "2");
        assertShows(root, 2, "2");
        // Typing the page already shown keeps it; a word that is not a number leaves page 2 on
        // screen, and the field text is then not checked.
        type(root, "2");
        assertShows(root, 2, "2");
        type(root, "deux");
        assertShows(root, 2, null);
        // List rows count from 0, so row 3 is page 4.
        click(root, 3);
        assertShows(root, 4, "4");
    }

    @Test
    void initPageBeyondTheLastShowsTheLast() throws Exception {
        AppletPage.writePages(dir, "p", 1, 3);
        // initpage 9 is beyond the last of three pages, so the last page opens.
        assertShows(start(3, "initpage", "9"), 3, "3");
    }

    @Test
    void missingPageIsMarkedAndClosedWhenPicked() throws Exception {
        AppletPage.writePages(dir, "p", 1, 3);
        // Only the page image is deleted; its thumbnail p0002_tnl.jpg remains.
        Files.delete(dir.resolve("p0002.jpg"));
        JComponent root = start(3);
        press(root, NEXT);
        assertClosed(root, "2");
        // The private field pageSource is read by reflection to see how the missing page is
        // recorded: the entry at index 1 must report -2, and page 2 must no longer be found by
        // indexOfPage.
        Field source = Pix2WebCollection.class.getDeclaredField("pageSource");
        source.setAccessible(true);
        PageCollection pages = (PageCollection) source.get(applet);
        assertEquals(-2, pages.getPageNumber(1));
        assertEquals(-1, pages.indexOfPage(2));
        press(root, NEXT);
        assertShows(root, 3, "3");
        type(root, "2");
        assertClosed(root, "2");
        // Row 0 opens page 1 again, and row 1 closes both views again because page 2 is still
        // missing.
        click(root, 0);
        assertShows(root, 1, "1");
        click(root, 1);
        assertClosed(root, "2");
    }

    @Test
    void pageListThumbnailsArriveFromTheirFiles() throws Exception {
        AppletPage.writePages(dir, "p", 1, 3);
        // Overwrites the thumbnail of page 3 with colour 6, so a row showing colour 6 can only
        // have come from the _tnl file and not from the page image of colour 3.
        AppletPage.writePage(dir, "p0003_tnl.jpg", 6, 60, 80);
        start(3);
        BufferedImage thumbnail = PagesOnScreen.thumbnail(applet.getContentPane(), 2);
        // The 60-pixel-wide thumbnail is expected at 30 pixels wide, and pixel (15, 20) is sampled
        // from its inside.
        assertEquals(30, thumbnail.getWidth());
        Color shown = new Color(thumbnail.getRGB(15, 20));
        assertTrue(PagesOnScreen.near(shown, AppletPage.pageColor(6)), shown.toString());
    }
}
