package com.evtelin.display;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.evtelin.AppletPage;
import com.evtelin.images.CodedImage;
import com.evtelin.tools.AConfiguration;
import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import org.junit.jupiter.api.Test;

/** The rules the view's tools rest on: the zoom ladder, the fit modes, the turned transform. */
class ImageDisplayViewTest {
    JFrame frame;

    /** A 1600x2000 page in a scroll pane whose viewport is 872x600 before any scroll bar shows. */
    ImageDisplayView view() throws Exception {
        AConfiguration.maxZoomFactor = 2.0;
        final ImageDisplayView[] v = new ImageDisplayView[1];
        AppletPage.onEdt(() -> {
            AlignedScrollPane pane = new AlignedScrollPane();
            pane.setBorder(null);
            PreviewCanvas canvas = new PreviewCanvas();
            pane.setViewportView(canvas);
            frame = new JFrame();
            frame.setUndecorated(true);
            frame.getContentPane().add(pane);
            frame.setSize(872, 600);
            frame.setVisible(true);
            frame.validate();
            v[0] = new ImageDisplayView(canvas);
            v[0].setParent(new ScrollPreviewView(pane));
            v[0].setImage(new CodedImage(new BufferedImage(1600, 2000, BufferedImage.TYPE_INT_RGB)));
        });
        return v[0];
    }

    @Test
    void ladderHalvesFromTheTopAndStopsAtBothEnds() throws Exception {
        ImageDisplayView v = view();
        assertArrayEquals(new double[] {2, 1, 0.5, 0.25}, v.getZoomLevels());
        assertEquals(1, v.findZoomAbove(0.5));
        assertEquals(2, v.findZoomAbove(2), "top level stays");
        assertEquals(0.25, v.findZoomAbove(0.1));
        assertEquals(0.5, v.findZoomBelow(1));
        assertEquals(0.25, v.findZoomBelow(0.25), "bottom level stays");
        assertEquals(2, v.findZoomBelow(3));
        // A page whose size is not known yet has no ladder: the steps give 1, as with no page.
        AppletPage.onEdt(() -> v.setImage(new CodedImage(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB)) {
            public Dimension getImageSize() {
                return null;
            }
        }));
        assertEquals(1, v.findZoomAbove(0.5));
        assertEquals(1, v.findZoomBelow(2));
        frame.dispose();
    }

    @Test
    void fitModesFillPageWidthAndPreviewSize() throws Exception {
        ImageDisplayView v = view();
        AppletPage.onEdt(() -> {
            v.setZoom(-3);
            assertEquals(600 / 2000.0, v.getZoomScale(), 1e-9);
            // The fitted width is tall enough for a vertical scroll bar; the width left beside it
            // (855, whose factor times 1600 is a hair above 855) is filled, and no horizontal bar shows.
            v.setZoom(-2);
            JScrollPane pane = (JScrollPane) v.getParent().getComponent();
            assertEquals(872 - pane.getVerticalScrollBar().getWidth(), 1600 * v.getZoomScale(), 1e-6);
            assertFalse(pane.getHorizontalScrollBar().isVisible());
            AConfiguration.previewWidth = -1;
            v.setZoom(-1);
            assertEquals(Math.min(128 / 1600.0, 192 / 2000.0), v.getZoomScale(), 1e-9, "default preview size");
            AConfiguration.previewWidth = 80;
            AConfiguration.previewHeight = 80;
            v.setZoom(-1);
            assertEquals(80 / 2000.0, v.getZoomScale(), 1e-9);
            v.setZoom(0.75);
            assertEquals(new Dimension(1200, 1500), v.getPageSize());
        });
        frame.dispose();
    }

    @Test
    void turnedPageMapsCornersAndBack() throws Exception {
        ImageDisplayView v = view();
        AppletPage.onEdt(() -> {
            v.setZoom(0.5);
            v.rotateRight();
            assertEquals(new Dimension(1000, 800), v.getPageSize());
            // Clockwise: the top left corner goes to the top right, the bottom left to the origin.
            assertPoint(1000, 0, map(v, 0, 0));
            assertPoint(0, 0, map(v, 0, 2000));
            v.rotateLeft();
            v.rotateLeft();
            assertPoint(0, 800, map(v, 0, 0));
            Point2D p = map(v, 300, 700);
            // mapToParent leaves the caller's point in the parent's terms, as applyTransform does.
            Point2D q = new Point2D.Double(300, 700);
            v.mapToParent(q, null);
            assertPoint(p.getX(), p.getY(), q);
            v.applyInverseTransform(p, null);
            assertPoint(300, 700, p);
        });
        frame.dispose();
    }

    static Point2D map(ViewLayer v, double x, double y) {
        Point2D p = new Point2D.Double(x, y);
        v.applyTransform(p, null);
        return p;
    }

    static void assertPoint(double x, double y, Point2D p) {
        assertEquals(x, p.getX(), 1e-6, "x of " + p);
        assertEquals(y, p.getY(), 1e-6, "y of " + p);
    }
}
