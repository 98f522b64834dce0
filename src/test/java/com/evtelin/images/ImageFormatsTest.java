/*
 * Checks that ImageBase.loadAImage picks a loader for each image format, and that each loaded
 * image reports its size and paints. Each test writes its inputs into a fresh temporary directory
 * and addresses them by file: URLs. One test instead uses a loopback HttpServer that answers
 * byte-range requests. Tests that need the shared systems call start() first, and stopContext
 * tears them down after every test. String helpers build the tiled and pyramid XML descriptors.
 * paint and paintUntil draw the way a view does, repainting until asynchronously fetched tiles
 * appear.
 */
package com.evtelin.images;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.evtelin.AppletPage;
import com.evtelin.page.Pix2WebPageListConfiguration;
import com.evtelin.tools.AConfiguration;
import com.evtelin.tools.ByteBlock;
import com.evtelin.tools.CommonsContext;
import com.evtelin.tools.RenderContext;
import com.evtelin.tools.Timestamp;
import com.github.jaiimageio.jpeg2000.J2KImageWriteParam;
import com.sun.net.httpserver.HttpServer;
import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageOutputStream;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each format the loaders dispatch on, opened as a page through file: or http: URLs and rendered. */
class ImageFormatsTest {
    /**
     * The three colours are far apart in every channel, so near() with its tolerance of 12 tells
     * them apart even after lossy JPEG or JPEG 2000 coding.
     */
    static final Color RED = new Color(220, 30, 30), GREEN = new Color(40, 160, 60), BLUE = new Color(30, 40, 210);

    /**
     * JUnit gives each test an empty directory of its own, so files written by one test never
     * reach another.
     */
    @TempDir
    Path dir;

    /**
     * Runs after every test, so each test's start() begins on an uninitialised context; the cache
     * directory is global ImageIO state set by the JPEG 2000 test and must be reset.
     */
    @AfterEach
    void stopContext() {
        CommonsContext.deinit();
        ImageIO.setCacheDirectory(null);
    }

    /** Starts the shared systems as the applets do. */
    static void start() {
        CommonsContext.init(null, new Pix2WebPageListConfiguration());
    }

    /**
     * Path.toUri of an existing directory ends in a slash, so the name is appended as a child;
     * url("") is the directory itself, which the applet test passes as its document URL.
     */
    String url(String name) {
        return dir.toUri() + name;
    }

    static BufferedImage solid(Color c, int w, int h) {
        // TYPE_3BYTE_BGR has no alpha channel, which keeps the same image writable as JPEG as well
        // as PNG, GIF, TIFF and JPEG 2000.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return img;
    }

    /**
     * Encodes the image, also saves it under name in the temp directory, and returns the encoded
     * bytes so callers can reuse them, for example as zip entries or as raw code.
     */
    byte[] write(BufferedImage img, String format, String name) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ImageIO.write returns false when no writer handles the format, which would otherwise
        // leave an empty file to load.
        assertTrue(ImageIO.write(img, format, out));
        return text(name, out.toByteArray());
    }

    /**
     * Content is either raw bytes or a String encoded as UTF-8; any other type fails with
     * ClassCastException.
     */
    byte[] text(String name, Object content) throws Exception {
        byte[] b = content instanceof byte[] ? (byte[]) content : ((String) content).getBytes("UTF-8");
        Files.write(dir.resolve(name), b);
        return b;
    }

    /**
     * The template takes two %04d fields, row then column. For example, 200 by 128 with 128-pixel
     * tiles gives one row of two tiles, the second only 72 wide.
     */
    static String tiled(int w, int h, int tile, String template) {
        return "<ATiledImage flags=\"-\" channelSize=\"8\" channelCount=\"3\" colorSpace=\"rgbSpace\" tileStreamSpecTemplate=\""
                + template + "\"><informations/><size width=\"" + w + "\" height=\"" + h
                + "\"/><resolution width=\"300\" height=\"300\"/><tileSize width=\"" + tile + "\" height=\"" + tile + "\"/></ATiledImage>";
    }

    /** A pyramid whose layers are given finest first. */
    static String pyramid(int w, int h, String... layers) {
        // The nbLayers attribute is taken from the argument count, and each layer is half the size
        // of the previous one. Once loaded, sub-image 0 is the coarsest layer, the reverse of the
        // order given here.
        return "<APyramidalImage flags=\"-\" width=\"" + w + "\" height=\"" + h + "\" resolution=\"300\" channelSize=\"8\" nbChannels=\"3\""
                + " colorSpace=\"rgbSpace\" layerReduction=\"1/2\" nbLayers=\"" + layers.length + "\"><informations/><layers>"
                + String.join("", layers) + "</layers></APyramidalImage>";
    }

    /**
     * Builds a layer whose image descriptor is embedded directly in the pyramid XML rather than
     * referenced by a stream specification.
     */
    static String inline(String compression, String image) {
        return "<APyramidLayer storageMode=\"image\" compressionType=\"" + compression + "\"><image>" + image + "</image></APyramidLayer>";
    }

    static void assertColor(Color expected, BufferedImage img, int x, int y) {
        Color c = new Color(img.getRGB(x, y));
        assertTrue(near(c, expected), "at " + x + "," + y + " expected " + expected + ", got " + c);
    }

    static boolean near(Color c, Color e) {
        // The check is per channel and strict, so a difference of 11 still passes and 12 fails.
        return Math.abs(c.getRed() - e.getRed()) < 12 && Math.abs(c.getGreen() - e.getGreen()) < 12 && Math.abs(c.getBlue() - e.getBlue()) < 12;
    }

    /** Paints the image as a view does, at the given zoom, on white. */
    static BufferedImage paint(ImageBase img, double zoom) {
        Dimension d = img.getImageSize();
        // The output size truncates: a 40 by 30 image at zoom 0.5 gives 20 by 15.
        BufferedImage out = new BufferedImage((int) (d.width * zoom), (int) (d.height * zoom), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setColor(Color.WHITE);
        // The white fill lets tests see where nothing was painted yet, as the tiled test does
        // before its tiles arrive.
        g.fillRect(0, 0, out.getWidth(), out.getHeight());
        // Scaling before paint lets the image draw in its own pixel coordinates, with the whole
        // image as the region.
        g.scale(zoom, zoom);
        img.paint(new RenderContext(g, new Rectangle(d), null));
        g.dispose();
        return out;
    }

    /** Repaints, as the view's animator does while tiles arrive, until the pixel shows the colour. */
    static BufferedImage paintUntil(ImageBase img, double zoom, int x, int y, Color c) throws Exception {
        // Up to 200 tries 30 ms apart, about six seconds in all. The sleep sits in the update
        // clause, so it runs only after a miss.
        for (int i = 0; i < 200; i++, Thread.sleep(30)) {
            BufferedImage out = paint(img, zoom);
            if (near(new Color(out.getRGB(x, y)), c))
                return out;
        }
        // fail is generic in its return type, which lets it end a method returning BufferedImage.
        return fail("never painted " + c + " at " + x + "," + y);
    }

    @Test
    void jpegGifAndPngPagesOpenThroughTheApplet() throws Exception {
        AppletPage.writePages(dir, "p", 1, 1);
        write(solid(RED, 40, 30), "jpg", "a.jpg");
        write(solid(GREEN, 40, 30), "gif", "b.gif");
        write(solid(BLUE, 40, 30), "png", "c.png");
        // The images are loaded while the applet runs; the finally block closes it even when an
        // assertion fails.
        Applet applet = AppletPage.start(AppletPage.writeHtml(dir, AppletPage.COLLECTION, "docUrl", url(""), "min", "1", "max", "1",
                "from", "p", "to", ".jpg", "nbnum", "4"));
        try {
            // Passing null for both arguments asks for the whole bitmap; (20, 15) is the centre of
            // the 40 by 30 image.
            assertColor(RED, ImageBase.loadAImage(url("a.jpg")).getBitmap(null, null), 20, 15);
            assertColor(GREEN, ImageBase.loadAImage(url("b.gif")).getBitmap(null, null), 20, 15);
            assertColor(BLUE, ImageBase.loadAImage(url("c.png")).getBitmap(null, null), 20, 15);
        } finally {
            AppletPage.close(applet);
        }
    }

    @Test
    void tiffPageTakesItsResolutionFromTheFile() throws Exception {
        BufferedImage img = solid(GREEN, 40, 30);
        ImageWriter w = ImageIO.getImageWritersByFormatName("tiff").next();
        // Starts from the writer's default metadata for this image type so that the added fields
        // are the only ones being tested.
        TIFFDirectory d = TIFFDirectory.createFromMetadata(w.getDefaultImageMetadata(new javax.imageio.ImageTypeSpecifier(img), null));
        BaselineTIFFTagSet tags = BaselineTIFFTagSet.getInstance();
        // Only the X resolution is set, as the rational 150/1 in inches; the page is expected to
        // report 150.
        d.addTIFFField(new TIFFField(tags.getTag(BaselineTIFFTagSet.TAG_X_RESOLUTION), TIFFTag.TIFF_RATIONAL, 1, new long[][] { { 150, 1 } }));
        d.addTIFFField(new TIFFField(tags.getTag(BaselineTIFFTagSet.TAG_RESOLUTION_UNIT), BaselineTIFFTagSet.RESOLUTION_UNIT_INCH));
        try (ImageOutputStream os = ImageIO.createImageOutputStream(dir.resolve("t.tif").toFile())) {
            w.setOutput(os);
            w.write(new IIOImage(img, null, d.getAsMetadata()));
        }
        // The copy checks that both the .tif and .tiff extensions reach the TIFF loader.
        Files.copy(dir.resolve("t.tif"), dir.resolve("t.tiff"));
        start();
        for (String name : new String[] { "t.tif", "t.tiff" }) {
            ImageBase tiff = ImageBase.loadAImage(url(name));
            assertColor(GREEN, tiff.getBitmap(null, null), 20, 15);
            assertEquals(150.0, tiff.getImageResolution(), 0.01);
        }
    }

    @Test
    void jpeg2000PageDecodesOnTheBackgroundPool() throws Exception {
        File cache = Files.createDirectory(dir.resolve("cache")).toFile();
        ImageIO.setCacheDirectory(cache); // where decoding may keep its stream in a temporary file
        write(solid(BLUE, 40, 30), "jpeg2000", "j.jp2");
        start();
        Jpeg2kImage jp2 = (Jpeg2kImage) ImageBase.loadAImage(url("j.jp2"));
        assertEquals(new Dimension(40, 30), jp2.getImageSize());
        assertColor(BLUE, jp2.getBitmap(null, null), 20, 15);
        // After decoding, nothing may remain in the ImageIO cache directory.
        assertEquals(0, cache.list().length, "temporary files left by decoding");
    }

    @Test
    void imagesAnswerBeforeTheirBitmapIsDecodedAndAfterPurge() throws Exception {
        start();
        write(solid(GREEN, 40, 30), "tiff", "t.tif");
        // The requested region is 20 by 10 starting at (10, 10), so (5, 5) in the result is (15,
        // 15) in the page.
        assertColor(GREEN, ImageBase.loadAImage(url("t.tif")).getBitmap(new Rectangle(10, 10, 20, 10), null), 5, 5);
        CodedImage coded = new CodedImage(new ByteBlock(write(solid(RED, 40, 30), "png", "c.png")));
        assertEquals(new Dimension(40, 30), coded.getImageSize());
        // After purge and a resolution change, the test expects the image to report (-1, -1)
        // rather than decode its code again.
        coded.purge();
        coded.setImageResolution(0.5);
        assertEquals(new Dimension(-1, -1), coded.getImageSize());
        // A JPEG 2000 image with no code must report a null size. The preemptive timeout turns any
        // blocking here into a failure instead of a hang.
        assertNull(assertTimeoutPreemptively(Duration.ofSeconds(10), () -> new Jpeg2kImage().getImageSize()), "no code, no size");
    }

    @Test
    void codeIsUnpinnedWhenPurgeableAgainReplacedOrPurged() {
        // Each image pins its block while not purgeable. The test checks that the block becomes
        // releasable again when the image turns purgeable, when its code is replaced (the old
        // block), and when it is purged (the new block).
        ByteBlock first = new ByteBlock(new byte[8]), second = new ByteBlock(new byte[8]);
        CodedImage coded = new CodedImage(first);
        coded.setPurgeable(false);
        coded.setPurgeable(true);
        assertTrue(first.isReleasable());
        Jpeg2kImage jp2 = new Jpeg2kImage();
        jp2.setCode(first, 8);
        jp2.setPurgeable(false);
        jp2.setPurgeable(true);
        assertTrue(first.isReleasable());
        jp2.setPurgeable(false);
        jp2.setCode(second, 8);
        assertTrue(first.isReleasable());
        jp2.purge();
        assertTrue(second.isReleasable());
    }

    @Test
    void imagesLoadByUrlWithoutTheCachedFileSystem() throws Exception {
        // No start() here: each format must still load by URL with no cached file system
        // initialised.
        write(solid(GREEN, 40, 30), "tiff", "t.tif");
        write(solid(BLUE, 40, 30), "jpeg2000", "j.jp2");
        text("t_img.xml", tiled(200, 128, 128, "t_%04d_%04d.png"));
        assertColor(GREEN, ImageBase.loadAImage(url("t.tif")).getBitmap(null, null), 20, 15);
        assertTrue(ImageBase.loadAImage(url("j.jp2")) instanceof Jpeg2kImage);
        assertTrue(ImageBase.loadAImage(url("t_img.xml")) instanceof ATiledImage);
    }

    @Test
    void tiledPageFetchesItsTilesAsItPaints() throws Exception {
        write(solid(RED, 128, 128), "png", "t_0000_0000.png");
        // The second column holds only the 72 pixels left of the 200-pixel width.
        write(solid(GREEN, 72, 128), "png", "t_0000_0001.png");
        text("t_img.xml", tiled(200, 128, 128, "t_%04d_%04d.png"));
        start();
        // The stamp taken before loading, plus a 5 ms gap, lets the test ask afterwards which
        // region changed since then.
        Timestamp before = new Timestamp();
        before.updateStamp();
        Thread.sleep(5);
        ATiledImage tiles = (ATiledImage) ImageBase.loadAImage(url("t_img.xml"));
        // The first paint happens before any tile has been fetched, so the second tile's area is
        // still white.
        assertColor(Color.WHITE, paint(tiles, 1), 150, 60);
        paintUntil(tiles, 1, 150, 60, GREEN);
        // Waiting for the first tile must not lose the second one already drawn.
        assertColor(GREEN, paintUntil(tiles, 1, 60, 60, RED), 150, 60);
        assertTrue(CommonsContext.getCachedFileSystem().isCached(url("t_0000_0001.png")));
        // Both tiles together span the full 200 by 128 image, so the modified region must cover it
        // exactly.
        assertEquals(new Rectangle(0, 0, 200, 128), tiles.getModifiedRegionSince(before).getBounds());
    }

    /** Full layer: a red tile then a green one, inline; coarse layer: blue, by stream specification. */
    ImageBase redGreenPyramid() throws Exception {
        // Sub-image 1 is the full 256 by 128 layer of two tiles split at x = 128. Sub-image 0 is
        // the 128 by 64 coarse layer, referenced by its own descriptor.
        write(solid(RED, 128, 128), "png", "full_0000_0000.png");
        write(solid(GREEN, 128, 128), "png", "full_0000_0001.png");
        write(solid(BLUE, 128, 64), "png", "coarse_0000_0000.png");
        text("coarse.xml", tiled(128, 64, 128, "coarse_%04d_%04d.png"));
        text("pyr_img.xml", pyramid(256, 128, inline("jpegCompression", tiled(256, 128, 128, "full_%04d_%04d.png")),
                "<APyramidLayer storageMode=\"streamSpecification\" specification=\"coarse.xml\"/>"));
        start();
        return ImageBase.loadAImage(url("pyr_img.xml"));
    }

    @Test
    void pyramidPaintsTheLayerOfTheZoomAndFillsWithCoarserOnes() throws Exception {
        ImageBase pyr = redGreenPyramid();
        // At zoom 0.5 the coarse blue layer is the one chosen.
        paintUntil(pyr, 0.5, 32, 32, BLUE);
        // At zoom 1, before the full layer's tiles arrive, the area is filled from the coarse
        // layer instead of being left white.
        assertColor(BLUE, paint(pyr, 1), 64, 64);
        paintUntil(pyr, 1, 64, 64, RED);
        paintUntil(pyr, 1, 192, 64, GREEN);
        // Even with the full layer loaded, zoom 0.5 paints from the coarse layer: (96, 32) is
        // image point (192, 64), which is green in the full layer.
        assertColor(BLUE, paint(pyr, 0.5), 96, 32);
    }

    @Test
    void exportDownloadsTheRegionAndRendersItAtFullResolution() throws Exception {
        // The region spans the tile boundary at x = 128. Region x 60 is image x 124 (red) and
        // region x 68 is image x 132 (green). A width of 128 shows it was rendered from the full
        // layer.
        BufferedImage region = redGreenPyramid().getBitmap(new Rectangle(64, 32, 128, 64), null);
        assertEquals(128, region.getWidth());
        assertColor(RED, region, 60, 30);
        assertColor(GREEN, region, 68, 30);
    }

    @Test
    void cutPackageKeepsWhatCameBeforeTheCut() throws Exception {
        // Seeded random bytes barely compress, so the foreground entry stays about 4000 bytes
        // long. Cutting 1000 bytes from the end therefore truncates inside that entry and its
        // central directory, while root.xml stays complete.
        byte[] noise = new byte[4000];
        new Random(1).nextBytes(noise);
        ByteArrayOutputStream piz = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(piz)) {
            zip.putNextEntry(new ZipEntry("root.xml"));
            zip.write("<LayeredImage><characteristics imageSize=\"40,30\" imageResolution=\"300,300\"/></LayeredImage>".getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("foreground.png"));
            zip.write(noise);
        }
        text("cut.piz", Arrays.copyOf(piz.toByteArray(), piz.size() - 1000));
        start();
        // The truncated package must still load as a LayeredImage within ten seconds rather than
        // fail or hang.
        assertTrue(assertTimeoutPreemptively(Duration.ofSeconds(10), () -> ImageBase.loadAImage(url("cut.piz"))) instanceof LayeredImage);
    }

    @Test
    void layeredPackageShowsItsLayersThroughTheMask() throws Exception {
        // The binary mask is white on its right half only; the test expects red foreground on the
        // left and blue background on the right.
        BufferedImage mask = new BufferedImage(40, 30, BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D g = mask.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(20, 0, 20, 30);
        g.dispose();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(dir.resolve("l.piz").toFile()))) {
            String[] names = { "root.xml", "mask.png", "foreground.png", "background.jpg" };
            Object[] entries = { "<LayeredImage><characteristics imageSize=\"40,30\" imageResolution=\"300,300\"/></LayeredImage>",
                    write(mask, "png", "m.png"), write(solid(RED, 40, 30), "png", "f.png"), write(solid(BLUE, 40, 30), "jpg", "b.jpg") };
            for (int i = 0; i < names.length; i++) {
                zip.putNextEntry(new ZipEntry(names[i]));
                // text() also saves each entry as a loose file under its entry name, and returns
                // its bytes for the zip.
                zip.write(text(names[i], entries[i]));
            }
        }
        start();
        BufferedImage shown = ImageBase.loadAImage(url("l.piz")).getBitmap(null, null);
        assertColor(RED, shown, 10, 15);
        assertColor(BLUE, shown, 30, 15);
    }

    @Test
    void jpeg2000TilesSharpenAsRangesOfCodeArriveOverHttp() throws Exception {
        BufferedImage src = new BufferedImage(256, 256, BufferedImage.TYPE_3BYTE_BGR);
        for (int y = 0; y < 256; y++)
            for (int x = 0; x < 256; x++)
                src.setRGB(x, y, ((x * 7 ^ y * 13) & 0xff) << 16 | (x ^ y) << 8 | ((x * y) & 0xff));
        ImageWriter w = ImageIO.getImageWritersByFormatName("jpeg2000").next();
        J2KImageWriteParam p = (J2KImageWriteParam) w.getDefaultWriteParam();
        // Writes the bare code stream without the JP2 file boxes, served under a .jp2 name.
        p.setWriteCodeStreamOnly(true);
        ByteArrayOutputStream code = new ByteArrayOutputStream();
        try (ImageOutputStream os = ImageIO.createImageOutputStream(code)) {
            w.setOutput(os);
            w.write(null, new IIOImage(src, null, null), p);
        }
        text("tile_0000_0000.jp2", code.toByteArray());
        write(solid(BLUE, 128, 128), "png", "small_0000_0000.png");
        // The fine layer is one 256-pixel JPEG 2000 tile, and the coarse layer one blue PNG tile.
        text("p_img.xml", pyramid(256, 256, inline("jpeg2kCompression", tiled(256, 256, 256, "tile_%04d_%04d.jp2")),
                inline("jpegCompression", tiled(128, 128, 128, "small_%04d_%04d.png"))));
        List<String> ranges = new ArrayList<String>();
        // Port 0 lets the system pick a free port, read back from getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Serves files from the temp directory and records each Range header in arrival order.
            // substring(6) skips the "bytes=" prefix, and the end is clipped to the file length.
            byte[] b = Files.readAllBytes(dir.resolve(ex.getRequestURI().getPath().substring(1)));
            String range = ex.getRequestHeaders().getFirst("Range");
            int from = 0, to = b.length - 1;
            if (range != null) {
                ranges.add(range);
                from = Integer.parseInt(range.substring(6, range.indexOf('-')));
                to = Math.min(to, Integer.parseInt(range.substring(range.indexOf('-') + 1)));
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
            }
            // A range request gets 206 with Content-Range, any other request 200 with the whole
            // file.
            ex.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
            ex.getResponseBody().write(b, from, to - from + 1);
            ex.close();
        });
        server.start();
        try {
            start();
            MultipleImage pyr = (MultipleImage) ImageBase.loadAImage("http://127.0.0.1:" + server.getAddress().getPort() + "/p_img.xml");
            int total = code.size();
            List<Double> errors = new ArrayList<Double>();
            // Repaints up to 300 times, 20 ms apart, stopping once the latest error drops to 0.5
            // or below.
            for (int i = 0; i < 300 && (errors.isEmpty() || errors.get(errors.size() - 1) > 0.5); i++, Thread.sleep(20)) {
                paint(pyr, 1);
                // "*-1-0-" is tile 0 of layer 1, the fine JPEG 2000 layer.
                Jpeg2kImage tile = (Jpeg2kImage) pyr.getImageForPath("*-1-0-");
                BufferedImage shown = tile == null || tile.getBitmap() == null ? null : tile.getBitmap().getBufferedImage();
                // A null here is skipped so that a bitmap being replaced by a newer decode is not
                // measured.
                if (shown != null) // null once replaced by a newer decode
                    errors.add(difference(shown, src));
            }
            List<String> expected = new ArrayList<String>();
            // The code must be fetched in consecutive clusters, each exactly once and in order.
            // For a total of 2500 with a cluster size of 1000, that means 0-999, 1000-1999 and
            // 2000-2499.
            for (int at = 0, size = AConfiguration.progressiveClusterSize; at < total; at += size)
                expected.add("bytes=" + at + "-" + (Math.min(at + size, total) - 1));
            assertTrue(expected.size() > 2, "code of " + total + " bytes");
            assertEquals(expected, ranges);
            // The first measured error must exceed ten times the last, and the last must be under
            // 0.5, so the tile has visibly sharpened.
            assertTrue(errors.get(0) > 10 * errors.get(errors.size() - 1) && errors.get(errors.size() - 1) < 0.5, errors.toString());
        } finally {
            server.stop(0);
        }
    }

    /**
     * Returns the mean absolute green-channel difference over b's area; a must be at least as
     * large as b.
     */
    static double difference(BufferedImage a, BufferedImage b) {
        double sum = 0;
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                sum += Math.abs((a.getRGB(x, y) >> 8 & 0xff) - (b.getRGB(x, y) >> 8 & 0xff));
        return sum / (b.getWidth() * b.getHeight());
    }

    @Test
    void subImagePathsAddressNestedImages() throws Exception {
        MultipleImage pyr = (MultipleImage) redGreenPyramid();
        paintUntil(pyr, 1, 192, 64, GREEN);
        // Path "*-1-1-" is tile 1 of layer 1, the green full-layer tile.
        ImageBase layer = pyr.getSubImage(1), tile = pyr.getImageForPath("*-1-1-");
        assertEquals("*-1-1-", tile.getPath());
        assertEquals("*-1-0-", layer.getSubImagePath(0));
        assertSame(layer, pyr.getImageForPath("*-1-"));
        assertSame(layer, pyr.getContainingImageForPath("*-1-1-"));
        assertSame(pyr, pyr.getContainingImageForPath("*-1-"));
        assertEquals(1, pyr.getLastSubImageIdForPath("*-1-1-"));
        // The last sub-image id is read from the final segment of the path, here "3-".
        assertEquals(3, pyr.getLastSubImageIdForPath("3-"));
        // A tile asked for a layer path relative to itself is expected to find nothing.
        assertNull(tile.getImageForPath("*-0-"));
    }

    @Test
    void nestedTilePathsFollowTheRegionInsideTheTile() {
        start();
        // The outer 256 by 256 image has a 2 by 2 grid of tiles, each an XML descriptor of its
        // own.
        MultipleImage outer = (MultipleImage) ImageBase.loadAImageFromXml(tiled(256, 256, 128, "in_%04d_%04d.xml"), url("o_img.xml"), null, -1);
        byte[] inner = tiled(128, 128, 64, "t_%04d_%04d.png").getBytes();
        // Storing the inner descriptor under tile 0's full address supplies it without a file on
        // disk.
        CommonsContext.getCachedFileSystem().store(outer.getSubImageFullStreamSpecification(0), inner.length, 0, inner);
        // The region (64, 64, 64, 64) lies in outer tile 0. Inside that 128-pixel tile, with
        // 64-pixel inner tiles, it is row 1 column 1, so inner index 3.
        assertEquals(List.of("*-0-", "*-0-3-"), outer.getSubImagesPathsFor(1, new Rectangle(64, 64, 64, 64)));
    }

    @Test
    void pyramidWhoseCoarsestLayerIsOneImageLoads() {
        String single = inline("jpegCompression", "<LayeredImage><characteristics imageSize=\"40,30\" imageResolution=\"300,300\"/></LayeredImage>");
        // The layers are given finest first, so the embedded LayeredImage, given last, becomes
        // sub-image 0.
        MultipleImage pyr = (MultipleImage) ImageBase.loadAImageFromXml(pyramid(80, 60, "<APyramidLayer storageMode=\"empty\"/>", single), "/p.xml", null, -1);
        assertTrue(pyr.getSubImage(0) instanceof LayeredImage);
    }

    @Test
    void pyramidLayerChoiceFollowsZoomAndQualityMode() {
        String empty = "<APyramidLayer storageMode=\"empty\"/>";
        MultipleImage pyr = (MultipleImage) ImageBase.loadAImageFromXml(pyramid(400, 400, empty, empty, empty), "/p.xml", null, -1);
        int mode = AConfiguration.qualityMode;
        try {
            double[] zooms = { 0.2, 0.3, 0.5, 0.6, 1, 3 };
            // One row per quality mode, one entry per zoom, each naming the expected layer index,
            // where 0 is the coarsest. Modes 0 and 2 agree, while mode 1 picks a finer layer at
            // zooms 0.3 and 0.6.
            String[][] layers = { { "0", "0", "1", "1", "2", "2" }, { "0", "1", "1", "2", "2", "2" }, { "0", "0", "1", "1", "2", "2" } };
            for (int m = 0; m < 3; m++) {
                AConfiguration.qualityMode = m;
                for (int i = 0; i < zooms.length; i++)
                    assertEquals("*-" + layers[m][i] + "-", pyr.getSubImagesPathsFor(zooms[i], new Rectangle(400, 400)).get(0), "mode " + m + " zoom " + zooms[i]);
            }
        } finally {
            // qualityMode is static, so it is restored even when an assertion fails.
            AConfiguration.qualityMode = mode;
        }
    }

    @Test
    void tileTemplatesResolveAgainstTheImageAddress() {
        String template = tiled(300, 200, 128, "tiles/t_%04d_%04d.png");
        // 300 by 200 with 128-pixel tiles gives 3 columns and 2 rows, so index = row * 3 + column:
        // index 5 is row 1 column 2, index 1 is row 0 column 1, and index 3 is row 1 column 0.
        assertEquals("http://pages.test:8080/d/x/tiles/t_0001_0002.png",
                ((MultipleImage) ImageBase.loadAImageFromXml(template, "http://pages.test:8080/d/x/t_img.xml", null, -1)).getSubImageFullStreamSpecification(5));
        assertEquals("file:///d/x/tiles/t_0000_0001.png",
                ((MultipleImage) ImageBase.loadAImageFromXml(template, "file:///d/x/t_img.xml", null, -1)).getSubImageFullStreamSpecification(1));
        // An absolute template is used as it stands, whatever the image's own address.
        assertEquals("http://other.test/a/0001-0000.jpg", ((MultipleImage) ImageBase.loadAImageFromXml(
                tiled(300, 200, 128, "http://other.test/a/%04d-%04d.jpg"), "file:///d/t_img.xml", null, -1)).getSubImageFullStreamSpecification(3));
        MultipleImage pyr = (MultipleImage) ImageBase.loadAImageFromXml(pyramid(256, 128, inline("jpegCompression", tiled(256, 128, 128, "../l/t_%04d_%04d.png")),
                "<APyramidLayer storageMode=\"streamSpecification\" specification=\"coarse.xml\"/>"), "http://pages.test/d/p/p_img.xml", null, -1);
        // Layer addresses resolve against the pyramid's address, so "../l/" in the full layer's
        // template leaves the p directory.
        assertEquals("http://pages.test/d/p/coarse.xml", pyr.getSubImageFullStreamSpecification(0));
        assertEquals("http://pages.test/d/l/t_0000_0001.png", ((MultipleImage) pyr.getSubImage(1)).getSubImageFullStreamSpecification(1));
    }
}
