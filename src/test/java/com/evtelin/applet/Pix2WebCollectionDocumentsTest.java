/*
 * Starts the collection applet from an HTML page for each way its parameters can name a document
 * and checks which page both views show, the page number in the field and the length of the page
 * list. The documents covered are a single image, a numbered file pattern, an XML collection file
 * (plain or deflated), pages given one by one as parameters, and a collection embedded in the host
 * page. Each test writes its images into a temporary directory, and the applet is closed after
 * each test.
 */
package com.evtelin.applet;

import static com.evtelin.PagesOnScreen.assertShows;
import static com.evtelin.PagesOnScreen.list;
import static com.evtelin.PagesOnScreen.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.evtelin.AppletPage;
import com.evtelin.PagesOnScreen;
import java.applet.Applet;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.DeflaterOutputStream;
import javax.swing.JApplet;
import javax.swing.JComponent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Every way to name a document, each started from an HTML page as its users start it. */
class Pix2WebCollectionDocumentsTest {
    /**
     * A pattern collection of four pages, numbered 1 to 4, whose files are p0001.jpg to p0004.jpg;
     * it is used both as a file and embedded in the host page.
     */
    static final String PATTERN = "<collection mode=\"pattern\" nbpage=\"4\" nomin=\"1\" nomax=\"4\">"
            + "<pattern pre=\"p\" post=\".jpg\" nbnum=\"4\"/></collection>";

    @TempDir
    Path dir;
    Applet applet;

    JComponent start(String... params) throws Exception {
        return start(AppletPage.writeHtml(dir, AppletPage.COLLECTION, params));
    }

    JComponent start(Path page) throws Exception {
        applet = AppletPage.start(page);
        // The tests search the content pane for the views, the page field and the list.
        return (JComponent) ((JApplet) applet).getContentPane();
    }

    @AfterEach
    void close() throws Exception {
        // applet stays null when start failed before the host returned one, so there is nothing to
        // close.
        if (applet != null)
            AppletPage.close(applet);
    }

    String base() {
        // The URI of an existing directory ends with a slash, so page file names can follow it
        // directly.
        return dir.toUri().toString();
    }

    @Test
    void singleImageOpensInBothViewsWithoutPageList() throws Exception {
        AppletPage.writePage(dir, "doc.jpg", 5, 300, 400);
        // docUrl names one image file directly; page colour 5 tells it apart from any numbered
        // page.
        JComponent root = start("docUrl", dir.resolve("doc.jpg").toUri().toString());
        assertShows(root, 5, null);
        assertFalse(list(root).isShowing());
        // A single image has no pages to choose between, so neither the list nor the page field is
        // on screen.
        assertFalse(PagesOnScreen.field(root).isShowing());
    }

    @Test
    void patternNamesPageFilesWithPaddedNumbers() throws Exception {
        for (int n = 9; n <= 11; n++) {
            // Pages 9 to 11 padded to three digits give pg009, pg010 and pg011, matching nbnum
            // "3".
            AppletPage.writePage(dir, String.format("pg%03d.jpg", n), n, 300, 400);
            AppletPage.writePage(dir, String.format("pg%03d_tnl.jpg", n), n, 60, 80);
        }
        JComponent root = start("docUrl", base(), "min", "9", "max", "11", "from", "pg", "to", ".jpg", "nbnum", "3");
        assertShows(root, 9, "9");
        assertEquals(3, list(root).getModel().getSize());
        press(root, "Aller à la dernière page");
        assertShows(root, 11, "11");
    }

    @Test
    void xmlFileInPatternModeIsFilteredByMinAndMax() throws Exception {
        AppletPage.writePages(dir, "p", 1, 4);
        Files.write(dir.resolve("coll.xml"), PATTERN.getBytes("UTF-8"));
        // The file declares pages 1 to 4, but min 2 and max 3 leave two pages, starting at page 2.
        JComponent root = start("docUrl", base(), "xml", "coll.xml", "min", "2", "max", "3");
        assertShows(root, 2, "2");
        assertEquals(2, list(root).getModel().getSize());
    }

    @Test
    void deflatedXmlFileInListModeSubstitutesConstants() throws Exception {
        Files.createDirectories(dir.resolve("r"));
        AppletPage.writePages(dir.resolve("r"), "p", 1, 3);
        // In list mode each page names its own file; the const with no 7 and value r turns
        // "$7/p0003.jpg" into "r/p0003.jpg", and the order is reversed, so page 1 is file p0003
        // and page 3 is file p0001.
        String xml = "<collection mode=\"list\" nbpage=\"3\" nomin=\"1\" nomax=\"3\"><pages><const no=\"7\" value=\"r\"/>"
                + "<page no=\"1\" name=\"$7/p0003.jpg\"/><page no=\"2\" name=\"$7/p0002.jpg\"/>"
                + "<page no=\"3\" name=\"$7/p0001.jpg\"/></pages></collection>";
        // The XML is stored zlib-compressed under a .bin name, so the applet must detect the
        // compressed content by itself.
        try (OutputStream out = new DeflaterOutputStream(Files.newOutputStream(dir.resolve("coll.bin")))) {
            out.write(xml.getBytes("UTF-8"));
        }
        // min 2 drops page 1; the next page after 2 is page 3, which is the file p0001, so colour
        // 1 is shown with number "3".
        JComponent root = start("docUrl", base(), "xml", "coll.bin", "min", "2");
        assertShows(root, 2, "2");
        assertEquals(2, list(root).getModel().getSize());
        press(root, "Aller à la page suivante");
        assertShows(root, 1, "3");
    }

    @Test
    void parametersNamePagesAndRanges() throws Exception {
        AppletPage.writePages(dir, "p", 1, 3);
        // a name without extension is an image description: here one tile of page colour 6
        AppletPage.writePage(dir, "t_0000_0000.jpg", 6, 300, 400);
        Files.write(dir.resolve("p0001_img.xml"), ("<ATiledImage flags=\"-\" channelSize=\"8\" channelCount=\"3\""
                + " colorSpace=\"rgbSpace\" pixelType=\"continuousColors\" tileType=\"simpleFormat\""
                + " tileStreamSpecTemplate=\"t_%04d_%04d.jpg\"><informations/><size width=\"300\" height=\"400\"/>"
                + "<resolution width=\"150\" height=\"150\"/><tileSize width=\"300\" height=\"400\"/></ATiledImage>").getBytes("UTF-8"));
        // With xml "param" the pages come from the page1, page2 ... parameters: page 1 is file
        // p0003.jpg, so colour 3 shows with number "1"; page 2, p0001#0002, is expected to show
        // the tile of colour 6 that p0001_img.xml describes.
        JComponent root = start("docUrl", base(), "xml", "param", "nbpage", "3", "nomax", "3",
                "page1", "p0003.jpg", "page2", "p0001#0002");
        assertShows(root, 3, "1");
        assertEquals(3, list(root).getModel().getSize());
        press(root, "Aller à la page suivante");
        assertShows(root, 6, "2");
    }

    @Test
    void collectionEmbeddedInTheHostPage() throws Exception {
        AppletPage.writePages(dir, "p", 1, 4);
        Path page = AppletPage.writeHtml(dir, AppletPage.COLLECTION, "docUrl", base(), "xml", "embeded", "min", "3");
        String html = new String(Files.readAllBytes(page), "UTF-8");
        // The collection is placed inside an HTML comment in a div with id xmlData, ahead of the
        // applet tag; with xml "embeded" and min 3 only pages 3 and 4 remain.
        Files.write(page, html.replace("<body>", "<body><div id=\"xmlData\"><!-- " + PATTERN + " --></div>").getBytes("UTF-8"));
        JComponent root = start(page);
        assertShows(root, 3, "3");
        assertEquals(2, list(root).getModel().getSize());
    }
}
