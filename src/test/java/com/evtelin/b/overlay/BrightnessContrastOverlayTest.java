/*
 * Tests the lookup op that BrightnessContrastOverlay builds from its brightness and contrast,
 * first on single grey levels and then when a RenderContext it prepared draws images of several
 * pixel layouts. With neutral settings the op is null, and any other setting rebuilds it, as the
 * asserted values trace for each step.
 */
package com.evtelin.b.overlay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.evtelin.tools.RenderContext;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

class BrightnessContrastOverlayTest {

    /** The grey level v comes out as, through the overlay's lookup op on an RGB image as painted. */
    static int out(BrightnessContrastOverlay o, int v) {
        BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        // Multiplying by 0x010101 copies v into all three channels (128 becomes 0x808080); reading
        // & 0xff then takes the blue channel.
        img.setRGB(0, 0, v * 0x010101);
        return o.lookupOp.filter(img, null).getRGB(0, 0) & 0xff;
    }

    @Test
    void lookupTableFollowsBrightnessAndContrast() {
        BrightnessContrastOverlay o = new BrightnessContrastOverlay(null, null);
        // The overlay is created with null arguments; the op starts out null because brightness
        // and contrast begin neutral.
        assertNull(o.lookupOp, "neutral settings apply no op");
        o.setBrightness(0.5);
        // The asserted values fit v + (255 − v) × 0.5 rounded down: 0 gives 127, 128 gives 191 and
        // 255 stays 255.
        assertEquals(127, out(o, 0), "half brightness lifts black half way");
        assertEquals(255, out(o, 255));
        assertEquals(191, out(o, 128));
        o.setBrightness(-0.5);
        // At −0.5 the values fit v × 0.5: 200 gives 100.
        assertEquals(100, out(o, 200), "negative brightness scales toward black");
        o.setBrightness(0);
        o.setContrast(-1);
        // Contrast −1 maps every level to 127, whether 20 or 240.
        assertEquals(127, out(o, 20), "no contrast is flat grey");
        assertEquals(127, out(o, 240));
        o.setContrast(0.5);
        // At contrast 0.5 levels 40 and below clip to 0, 220 clips to 255, and 160 becomes 205.
        assertEquals(0, out(o, 40), "high contrast clips");
        assertEquals(255, out(o, 220));
        assertEquals(205, out(o, 160), "values above 127 keep their 8 bits");
        // The table itself is checked too, so the value holds both when filtering the image and in
        // a direct lookup.
        assertEquals(205, o.lookupOp.getTable().lookupPixel(new int[] {160}, null)[0], "in the table too");
        o.setContrast(0);
        // Going back to neutral settings removes the op again.
        assertNull(o.lookupOp);
    }

    @Test
    void renderContextAppliesTheOpToEveryPageLayoutKeepingOpacity() {
        BrightnessContrastOverlay o = new BrightnessContrastOverlay(null, null);
        o.setBrightness(-0.5);
        // Three layouts: three-byte BGR, int ARGB and an indexed palette, so the op is applied
        // whatever the page's layout is.
        int[] types = { BufferedImage.TYPE_3BYTE_BGR, BufferedImage.TYPE_INT_ARGB, BufferedImage.TYPE_BYTE_INDEXED };
        for (int type : types) {
            BufferedImage page = new BufferedImage(2, 2, type);
            // 0xffc8c8c8 is opaque grey 200; at brightness −0.5 it should reach the screen as 100,
            // within 2 for the palette's rounding.
            page.setRGB(0, 0, 0xffc8c8c8);
            BufferedImage screen = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
            // The screen starts white, so a page that is not drawn or is drawn transparent would
            // read 255 instead of 100.
            screen.setRGB(0, 0, 0xffffff);
            RenderContext rc = new RenderContext(screen.createGraphics(), new Rectangle(2, 2), null);
            o.prepare(rc);
            rc.drawBufferedImage(page);
            assertEquals(100, screen.getRGB(0, 0) & 0xff, 2, "type " + type);
        }
        // A gray page is filtered on its own samples: contrast 0.5 makes 160 a highlight of 205.
        o.setBrightness(0);
        o.setContrast(0.5);
        BufferedImage gray = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_GRAY);
        gray.getRaster().setSample(0, 0, 0, 160);
        BufferedImage screen = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        RenderContext rc = new RenderContext(screen.createGraphics(), new Rectangle(1, 1), null);
        o.prepare(rc);
        // A one-channel grey image: 160 through contrast 0.5 must give 205 on screen, as in the
        // table check above.
        rc.drawBufferedImage(gray);
        assertEquals(205, screen.getRGB(0, 0) & 0xff, 2);
    }
}
