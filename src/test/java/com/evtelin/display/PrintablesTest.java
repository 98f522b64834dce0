package com.evtelin.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtelin.b.overlay.GridOverlay;
import com.evtelin.images.CodedImage;
import com.evtelin.parse.SplitLabel;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import org.junit.jupiter.api.Test;

/** The printables' rules: fit scale, page count and grid at original size, notice corner texts. */
class PrintablesTest {
    static final int WHITE = Color.WHITE.getRGB(), BLUE = Color.BLUE.getRGB();

    /** Letter paper, one inch margins: a 468x648 point (6.5x9 inch) imageable area at 72,72. */
    static PageFormat letter() {
        Paper paper = new Paper();
        paper.setSize(612, 792);
        paper.setImageableArea(72, 72, 468, 648);
        PageFormat pf = new PageFormat();
        pf.setPaper(paper);
        return pf;
    }

    /** An image at the default 300 ppi: blue, with its lower part from splitY green. */
    static CodedImage image(int w, int h, int splitY) {
        BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = b.createGraphics();
        g.setColor(Color.GREEN);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.BLUE);
        g.fillRect(0, 0, w, splitY);
        return new CodedImage(b);
    }

    /** Prints one page, at one pixel a point, into an image. */
    static BufferedImage printPage(Printable p, int index, int expected) throws Exception {
        BufferedImage page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = page.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 612, 792);
        g.setColor(Color.BLACK);
        assertEquals(expected, p.print(g, letter(), index));
        return page;
    }

    static boolean hasInk(BufferedImage page, int x0, int y0, int x1, int y1) {
        for (int x = x0; x < x1; x++)
            for (int y = y0; y < y1; y++)
                if (page.getRGB(x, y) != WHITE)
                    return true;
        return false;
    }

    @Test
    void onOnePageTheZoneIsScaledToFitBetweenTheNoticeBandsAndCentred() throws Exception {
        // The 1000x500 blue zone fits the 460-point width (4 points in from each side) with 36-point
        // bands above and below: scale 0.46, 460x230 points at x 76, y 72 + (648 - 230) / 2 = 281.
        assertEquals(2.5, ScaledPagePrinter.computeScale(1000, 500, 200, 200));
        ScaledPagePrinter printer = new ScaledPagePrinter(image(1000, 1000, 500), new Rectangle(0, 0, 1000, 500),
                new SplitLabel("HAUT GAUCHE!HAUT DROITE!BAS GAUCHE!BAS DROITE"), null);
        BufferedImage page = printPage(printer, 0, Printable.PAGE_EXISTS);
        assertEquals(BLUE, page.getRGB(78, 283));
        assertEquals(BLUE, page.getRGB(533, 508));
        assertEquals(WHITE, page.getRGB(73, 396));
        assertEquals(WHITE, page.getRGB(306, 278));
        // Nothing of the image below the zone.
        assertEquals(WHITE, page.getRGB(306, 514));
        assertTrue(hasInk(page, 72, 72, 300, 108) && hasInk(page, 312, 72, 540, 108), "top texts");
        assertTrue(hasInk(page, 72, 684, 300, 720) && hasInk(page, 312, 684, 540, 720), "bottom texts");
        printPage(printer, 1, Printable.NO_SUCH_PAGE);
    }

    @Test
    void atOriginalSizeThePagesTileTheImageBelowTheHeaderBand() throws Exception {
        // 2400x3000 pixels at 300 ppi is 8x10 inches: two 6.5-inch columns, two 9-inch rows.
        PreviewPrintable printable = new PreviewPrintable(image(2400, 3000, 3000), letter(), null,
                new SplitLabel("HAUT GAUCHE!HAUT DROITE!BAS GAUCHE!BAS DROITE"), null);
        assertEquals(2, printable.columns);
        assertEquals(2, printable.rows);
        // A part of a page under a tenth of an inch takes no page: 1975 pixels is 6.58 inches.
        assertEquals(1, new PreviewPrintable(image(1975, 300, 300), letter(), null, null, null).columns);

        // Page 1 is the top right one: the last 1.5 inches (108 points) of the image, half an
        // inch down, with only the top right text.
        BufferedImage page = printPage(printable, 1, Printable.PAGE_EXISTS);
        assertEquals(BLUE, page.getRGB(176, 112));
        assertEquals(WHITE, page.getRGB(184, 300));
        assertEquals(WHITE, page.getRGB(120, 104));
        assertTrue(hasInk(page, 312, 72, 540, 100), "top right text");
        assertFalse(hasInk(page, 72, 72, 300, 100) || hasInk(page, 312, 684, 540, 720), "other texts");
        printPage(printable, 4, Printable.NO_SUCH_PAGE);

        // The preview's grid: one cell per page, 6.5x9 inches at 300 ppi.
        PrintPageView view = new PrintPageView(new PreviewCanvas(), null);
        view.setImage(image(2400, 3000, 3000), null);
        GridOverlay grid = new GridOverlay(null, null, letter(), false);
        view.addOverlay(grid);
        assertEquals(new Dimension(2 * 1950, 2 * 2700), grid.getLayoutSize());
        // Pages in a single row get their grid too: 8x1 inches is two pages side by side.
        view = new PrintPageView(new PreviewCanvas(), null);
        view.setImage(image(2400, 300, 300), null);
        grid = new GridOverlay(null, null, letter(), false);
        view.addOverlay(grid);
        BufferedImage drawn = new BufferedImage(2000, 10, BufferedImage.TYPE_INT_RGB);
        grid.paint(drawn.createGraphics(), view);
        assertEquals(Color.RED.getRGB(), drawn.getRGB(1950, 5));
    }
}
