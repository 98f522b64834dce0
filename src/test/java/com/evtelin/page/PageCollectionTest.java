/*
 * Checks how page collections are built from collection XML or from applet parameters, through
 * their page numbers, their names and the thumbnail URLs derived from them. It also covers the
 * min/max window, constant substitution, lookup of an index by page number and thumbnails loaded
 * from the cache. xml and fromParameters build the collections, and assertPages compares each
 * page's number and thumbnail URL against pairs of expected values.
 */
package com.evtelin.page;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evtelin.tools.AConfiguration;
import com.evtelin.tools.CommonsContext;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Map;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;

/** The rules the collections rest on: names, numbers and page lookups. */
class PageCollectionTest {
    /**
     * Every thumbnail URL asserted by assertPages starts with this base, because xml passes it as
     * the collection's base.
     */
    static final String BASE = "file:///pages/";

    /**
     * Passing -1 for both min and max keeps every listed page, as the list tests below show.
     */
    static PageCollection xml(String xml, int min, int max) {
        return new PageCollection(BASE, new StringBuffer(xml), min, max, null);
    }

    static void assertPages(PageCollection pages, String... numberAndName) {
        assertEquals(numberAndName.length / 2, pages.getPageCount());
        for (int i = 0; i < pages.getPageCount(); i++) {
            assertEquals(Integer.parseInt(numberAndName[2 * i]), pages.getPageNumber(i));
            assertEquals(BASE + numberAndName[2 * i + 1] + "_tnl.jpg", pages.getThumbnailUrl(i));
        }
    }

    /** A host page served over http whose applet has the given parameters. */
    static PageCollection fromParameters(Map<String, String> params) throws Exception {
        URL codeBase = new URL("http://example.org/viewer/");
        // The proxy gives only two answers: getParameter reads the map and getCodeBase returns the
        // http code base. Every other method returns null, so the configuration must build its
        // page source from these two alone.
        PageController host = (PageController) Proxy.newProxyInstance(PageCollectionTest.class.getClassLoader(),
                new Class<?>[] { PageController.class }, (proxy, m, a) -> m.getName().equals("getParameter") ? params.get(a[0])
                        : m.getName().equals("getCodeBase") ? codeBase : null);
        return new Pix2WebPageListConfiguration().createPageSource(host);
    }

    /**
     * Trace: page1 "a.jpg" gives page 1. Then page2 "x0009#0010" expands to x0009 and x0010 as
     * pages 2 and 3. Four pages are therefore known, so the next parameter read is page4, whose
     * range gives pages 4 and 5. That makes the nbpage of 5.
     */
    @Test
    void rangeParameterExpandsToNumbersPaddedToFourDigits() throws Exception {
        // after a range the next parameter read is page<pages so far + 1>: page4, not page3
        assertPages(fromParameters(Map.of("docUrl", BASE, "xml", "param", "nbpage", "5", "nomax", "5",
                "page1", "a.jpg", "page2", "x0009#0010", "page4", "y0099#0100")),
                "1", "a", "2", "x0009", "3", "x0010", "4", "y0099", "5", "y0100");
    }

    @Test
    void httpsDocUrlIsKeptAsGiven() throws Exception {
        // The https base must be used as given, not replaced by the http code base.
        PageCollection pages = fromParameters(Map.of("docUrl", "https://example.org/coll/", "xml", "param",
                "nbpage", "1", "nomax", "1", "page1", "a.jpg"));
        assertEquals("https://example.org/coll/a_tnl.jpg", pages.getThumbnailUrl(0));
    }

    @Test
    void minAndMaxAreKeptWithinNominAndNomax() {
        // Pattern names are pre + the number padded to nbnum digits + post, so page 3 is
        // p0003.jpg.
        String pattern = "<collection mode=\"pattern\" nbpage=\"4\" nomin=\"3\" nomax=\"6\">"
                + "<pattern pre=\"p\" post=\".jpg\" nbnum=\"4\"/></collection>";
        // Min 1 and max 9 lie outside nomin 3 to nomax 6, so they are clamped and pages 3 to 6
        // remain. Min 4 and max 5 lie inside, so only pages 4 and 5 remain.
        assertPages(xml(pattern, 1, 9), "3", "p0003", "4", "p0004", "5", "p0005", "6", "p0006");
        assertPages(xml(pattern, 4, 5), "4", "p0004", "5", "p0005");
        String list = "<collection mode=\"list\" nbpage=\"4\" nomin=\"1\" nomax=\"4\"><pages>"
                + "<page no=\"1\" name=\"d.jpg\"/><page no=\"2\" name=\"c.jpg\"/>"
                + "<page no=\"3\" name=\"b.jpg\"/><page no=\"4\" name=\"a.jpg\"/></pages></collection>";
        // In list mode the window selects by page number, not by position: pages 2 and 3 keep
        // their names c and b although the list runs d, c, b, a.
        assertPages(xml(list, 2, 3), "2", "c", "3", "b");
    }

    @Test
    void dollarNumbersAreReplacedByTheirConstants() {
        // Each occurrence of a $ number is replaced, so "$8/$5/a$5.jpg" becomes
        // "vol1/_recto/a_recto.jpg", with both $5 replaced.
        assertPages(xml("<collection mode=\"list\" nbpage=\"2\" nomin=\"1\" nomax=\"2\"><pages>"
                + "<const no=\"5\" value=\"_recto\"/><const no=\"8\" value=\"vol1\"/>"
                + "<page no=\"1\" name=\"$8/$5/a$5.jpg\"/><page no=\"2\" name=\"$8/b.jpg\"/></pages></collection>", -1, -1),
                "1", "vol1/_recto/a_recto", "2", "vol1/b");
    }

    @Test
    void indexOfPageGivesTheNearestEndOutsideTheCollectionAndMinusOneInAGap() {
        // Pages 2, 3 and 7 sit at indexes 0 to 2. Number 1 lies below the first page and gives 0,
        // number 9 lies above the last and gives 2, and number 5 falls in the gap between 3 and 7
        // and gives -1.
        PageCollection pages = xml("<collection mode=\"list\" nbpage=\"3\" nomin=\"2\" nomax=\"7\"><pages>"
                + "<page no=\"2\" name=\"a.jpg\"/><page no=\"3\" name=\"b.jpg\"/><page no=\"7\" name=\"c.jpg\"/>"
                + "</pages></collection>", -1, -1);
        assertEquals(1, pages.indexOfPage(3));
        assertEquals(2, pages.indexOfPage(7));
        assertEquals(0, pages.indexOfPage(1));
        assertEquals(2, pages.indexOfPage(9));
        assertEquals(-1, pages.indexOfPage(5));
    }

    @Test
    void cachedThumbnailOnePixelWideIsKeptAndOneThatDoesNotDecodeMarksItsPageMissing() throws Exception {
        PageCollection pages = xml("<collection mode=\"list\" nbpage=\"2\" nomin=\"1\" nomax=\"2\"><pages>"
                + "<page no=\"1\" name=\"a.jpg\"/><page no=\"2\" name=\"b.jpg\"/></pages></collection>", -1, -1);
        // A 1 by 4 image is made so that a width of 1 can be checked after decoding.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(1, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        // The flag is static, so it stays true for any test that runs after this one in the same
        // JVM.
        Pix2WebPageListConfiguration.isTnlFilePresent = true;
        CommonsContext.init(null, new AConfiguration());
        try {
            // Each thumbnail is stored in the context's cache under the same URL the collection
            // reports for it, which is the key loadCachedThumbnail is expected to read.
            CommonsContext.getCachedFileSystem().store(pages.getThumbnailUrl(0), png.size(), 0, png.toByteArray());
            // Three zero bytes do not decode as an image.
            CommonsContext.getCachedFileSystem().store(pages.getThumbnailUrl(1), 3, 0, new byte[3]);
            pages.loadCachedThumbnail(0);
            pages.loadCachedThumbnail(1);
            assertEquals(1, pages.getThumbnail(0).getWidth(null));
            // Page number -2 marks the page whose cached thumbnail did not decode.
            assertEquals(-2, pages.getPageNumber(1));
        } finally {
            CommonsContext.deinit();
        }
    }
}
