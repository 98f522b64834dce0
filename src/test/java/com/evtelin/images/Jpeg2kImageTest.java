package com.evtelin.images;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtelin.tools.AConfiguration;
import com.evtelin.tools.CommonsContext;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Jpeg2kImageTest {
    @TempDir
    Path dir;

    @Test
    void tileDecodedOnBackgroundTaskPool() throws Exception {
        BufferedImage source = new BufferedImage(64, 48, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g = source.createGraphics();
        g.setColor(new Color(200, 40, 40));
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        Path jp2 = dir.resolve("tile.jp2");
        assertTrue(ImageIO.write(source, "jpeg2000", jp2.toFile()));

        CommonsContext.init(null, new AConfiguration());
        try {
            Jpeg2kImage image = (Jpeg2kImage) ImageBase.loadAImage(jp2.toString());
            image.decodeBitmap(null); // default configuration: handed to the background pool
            for (int i = 0; i < 500 && image.decodeTask != null; i++)
                Thread.sleep(10);

            BufferedImage decoded = image.getBitmap2().getBufferedImage2();
            assertEquals(64, decoded.getWidth());
            Color c = new Color(decoded.getRGB(32, 24));
            assertTrue(Math.abs(c.getRed() - 200) < 8 && Math.abs(c.getGreen() - 40) < 8, c.toString());
        } finally {
            CommonsContext.deinit();
        }
    }
}
