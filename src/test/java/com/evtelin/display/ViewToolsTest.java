/*
 * Drives the view tools of both applets through their toolbar buttons, the zoom combo, the sliders
 * and synthetic mouse events. open() writes a page and its thumbnail and starts the applet with
 * extra parameters. It then finds the main canvas inside the AlignedScrollPane, the thumbnail
 * canvas and the toolbar that holds the combo. Tools are selected with click() on a button index
 * and used through mouse() on a view. Results are read back through the viewport's position, the
 * main view's zoom scale and transform, and the colours of painted snapshots. The applet is closed
 * after each test.
 */
package com.evtelin.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtelin.AppletPage;
import com.evtelin.b.overlay.AnnotationLayer;
import com.evtelin.ui.ToolbarButton;
import com.evtelin.ui.ToolbarToggleButton;
import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.MenuSelectionManager;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The main view's tools in both applets, driven through their toolbar controls and mouse events
 * on the view canvases. The page is 1600x2000, blue above and green below.
 */
class ViewToolsTest {
    /**
     * Stacks the parameterized test and its source, so each annotated method runs once with the
     * collection code and once with the multi-page code.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @ParameterizedTest
    @ValueSource(strings = {AppletPage.COLLECTION, AppletPage.MULTIPAGE})
    @interface BothApplets {
    }

    /**
     * The colours drawn into the JPEG page; JPEG changes them a little, which assertColor's
     * tolerance absorbs.
     */
    static final Color BLUE = new Color(0, 0, 200), GREEN = new Color(0, 160, 0);
    /**
     * Indices into buttons, in the order the tool buttons appear in the combo's toolbar; they
     * depend on that order.
     */
    static final int ARROW = 0, ZOOM_IN = 1, ZOOM_OUT = 2, HAND = 3, SELECT = 4, ROTATE_LEFT = 5, ROTATE_RIGHT = 6;

    @TempDir
    Path dir;
    Applet applet;
    /**
     * main is the view of the canvas inside the scroll pane; thumb is the view of any other
     * PreviewCanvas, the last one found.
     */
    ImageDisplayView main, thumb;
    JViewport port;
    List<AbstractButton> buttons = new ArrayList<>();
    JComboBox<?> combo;
    List<JSlider> sliders;

    /**
     * Writes q0001.jpg at 1600x2000 and q0001_tnl.jpg at 1/20 of that (80x100), each blue on top
     * and green below, then starts the applet with the fixed parameters followed by more.
     */
    void open(String code, String... more) throws Exception {
        for (String name : new String[] {"q0001.jpg", "q0001_tnl.jpg"}) {
            // s is the size divisor: 20 for the thumbnail, 1 for the page.
            int s = name.contains("tnl") ? 20 : 1;
            BufferedImage page = new BufferedImage(1600 / s, 2000 / s, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = page.createGraphics();
            g.setColor(BLUE);
            g.fillRect(0, 0, 1600 / s, 1000 / s);
            g.setColor(GREEN);
            g.fillRect(0, 1000 / s, 1600 / s, 1000 / s);
            ImageIO.write(page, "jpg", dir.resolve(name).toFile());
        }
        List<String> params = new ArrayList<>(List.of("docUrl", dir.toUri().toString(), "min", "1", "max", "1",
                "from", "q", "to", ".jpg", "nbnum", "4"));
        params.addAll(List.of(more));
        applet = AppletPage.start(AppletPage.writeHtml(dir, code, params.toArray(new String[0])));
        AppletPage.onEdt(() -> {
            port = AppletPage.find(applet, AlignedScrollPane.class).get(0).getViewport();
            main = (ImageDisplayView) ((PreviewCanvas) port.getView()).getView();
            for (PreviewCanvas c : AppletPage.find(applet, PreviewCanvas.class))
                if (c != port.getView())
                    thumb = (ImageDisplayView) c.getView();
            // Only the toolbar holding a JComboBox gives buttons, combo and sliders; other
            // toolbars are skipped.
            for (JToolBar bar : AppletPage.find(applet, JToolBar.class))
                if (!AppletPage.find(bar, JComboBox.class).isEmpty()) {
                    for (Component c : bar.getComponents())
                        if (c instanceof ToolbarButton || c instanceof ToolbarToggleButton)
                            buttons.add((AbstractButton) c);
                    combo = AppletPage.find(bar, JComboBox.class).get(0);
                    sliders = AppletPage.find(bar, JSlider.class);
                }
        });
    }

    @AfterEach
    void close() throws Exception {
        // Null when open was never reached, so nothing was started.
        if (applet != null)
            AppletPage.close(applet);
    }

    void click(int button) throws Exception {
        AppletPage.onEdt(() -> buttons.get(button).doClick());
    }

    /** A press, drags through the given points and a release, in canvas coordinates. */
    static void mouse(ViewLayer view, int button, boolean popup, int... xy) throws Exception {
        JComponent c = view.getComponent();
        int mask = button == 1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
        AppletPage.onEdt(() -> {
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, mask, xy[0], xy[1], 1, popup, button));
            for (int i = 2; i < xy.length; i += 2)
                c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, 0, mask, xy[i], xy[i + 1], 1, false, 0));
            int n = xy.length - 2;
            // The release index n is the last pair; for a single pair n is 0.
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, xy[n], xy[n + 1], 1, popup, button));
        });
    }

    /** The image point at the middle of the main viewport. */
    Point2D centre() {
        Rectangle r = port.getViewRect();
        Point2D p = new Point2D.Double(r.getCenterX(), r.getCenterY());
        // Turns the viewport centre from canvas coordinates into page coordinates.
        main.applyInverseTransform(p, null);
        return p;
    }

    static void assertAt(Point2D expected, Point2D p) {
        // Within 5 page pixels, to absorb rounding of integer mouse positions and scroll offsets.
        assertTrue(expected.distance(p) < 5, "expected " + expected + ", was " + p);
    }

    static BufferedImage snapshot(ViewLayer view) {
        JComponent c = view.getComponent();
        BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        // Paints the whole canvas, which is larger than the viewport, so callers offset by the
        // view rectangle.
        c.paint(img.createGraphics());
        return img;
    }

    /** The colour painted at a point of the main viewport, given in fractions of its size. */
    Color painted(double fx, double fy) {
        Rectangle r = port.getViewRect();
        // Adds the view rectangle's origin to reach the visible part, for example fx 0.5 and fy
        // 0.1 pick the centre column, a tenth of the way down the viewport.
        return new Color(snapshot(main).getRGB((int) (r.x + r.width * fx), (int) (r.y + r.height * fy)));
    }

    static void assertColor(Color expected, Color c) {
        // The three channel differences summed must stay under 30.
        assertTrue(Math.abs(expected.getRed() - c.getRed()) + Math.abs(expected.getGreen() - c.getGreen())
                + Math.abs(expected.getBlue() - c.getBlue()) < 30, "expected " + expected + ", was " + c);
    }

    @BothApplets
    void zoomInClickStepsUpAndCentresDragZoomsToTheRectangle(String code) throws Exception {
        open(code, "maxzoom", "4", "initscale", "1");
        // Selects the zoom-in tool; a click then steps s0 up one ladder level and centres the
        // clicked page point.
        click(ZOOM_IN);
        double s0 = main.getZoomScale();
        Rectangle r = port.getViewRect();
        Point2D at = new Point2D.Double(r.x + 300, r.y + 200);
        main.applyInverseTransform(at, null);
        mouse(main, 1, false, r.x + 300, r.y + 200);
        assertEquals(main.findZoomAbove(s0), main.getZoomScale());
        assertAt(at, centre());

        r = port.getViewRect();
        Rectangle band = new Rectangle(r.x + 50, r.y + 60, 400, 300);
        Rectangle zone = new Rectangle(band);
        main.inverseTransformRect(zone, null);
        // A drag through a 400x300 band zooms so the band's page rectangle fills the visible area,
        // within 0.02, centred on it.
        mouse(main, 1, false, band.x, band.y, band.x + 200, band.y + 100, band.x + 400, band.y + 300);
        Rectangle area = port.getVisibleRect();
        assertEquals(Math.min(area.width / (double) zone.width, area.height / (double) zone.height), main.getZoomScale(), 0.02);
        assertAt(new Point2D.Double(zone.getCenterX(), zone.getCenterY()), centre());
        assertSame(ViewLayer.zoomInCursor, main.getCursor());
        r = port.getViewRect();
        // From there one more click reaches the top level, 4, set by maxzoom, and the cursor turns
        // to the disabled one.
        mouse(main, 1, false, r.x + 10, r.y + 10);
        assertEquals(4.0, main.getZoomScale());
        assertSame(ViewLayer.zoomDisabledCursor, main.getCursor());
    }

    @BothApplets
    void zoomOutClickStepsDownEvenAfterTheHand(String code) throws Exception {
        open(code);
        click(HAND);
        click(ZOOM_OUT);
        assertTrue(buttons.get(ZOOM_OUT).isSelected());
        double s0 = main.getZoomScale();
        // The hand was chosen first; selecting zoom-out must still make a click step down one
        // level.
        mouse(main, 1, false, 20, 20);
        assertEquals(main.findZoomBelow(s0), main.getZoomScale());
        // A second click on the selected tool deselects it and empties the tool slot.
        click(ZOOM_OUT);
        assertFalse(buttons.get(ZOOM_OUT).isSelected());
        assertNull(main.tools[1]);
    }

    @BothApplets
    void zoomComboListsTheLevelsAppliesAndFollows(String code) throws Exception {
        open(code, "maxzoom", "4", "initscale", "-3");
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < combo.getItemCount(); i++)
            items.add(combo.getItemAt(i));
        // With maxzoom 4 the ladder halves from 400% down to 50%, after the two fit modes.
        assertEquals(List.of("Page", "Largeur", "400%", "200%", "100%", "50%"), items);
        assertEquals("Page", combo.getSelectedItem());
        assertEquals(0, port.getViewPosition().y, "the fitted page starts at the top of the viewport");
        Rectangle area = port.getVisibleRect();
        assertEquals(Math.min(area.width / 1600.0, area.height / 2000.0), main.getZoomScale(), 1e-9);
        // Index 4 is 100%; a zoom-out click then moves to 50%, which the combo follows.
        AppletPage.onEdt(() -> combo.setSelectedIndex(4));
        assertEquals(1.0, main.getZoomScale());
        click(ZOOM_OUT);
        mouse(main, 1, false, 20, 20);
        assertEquals("50%", combo.getSelectedItem());
        AppletPage.onEdt(() -> combo.setSelectedIndex(1));
        // Index 1, the width fit, is zoom mode -2.
        assertEquals(-2.0, main.getZoomMode());
    }

    @BothApplets
    void handAndRightButtonDragThePage(String code) throws Exception {
        open(code, "initscale", "1");
        assertEquals("100%", combo.getSelectedItem());
        click(HAND);
        Point p0 = port.getViewPosition();
        // Dragging the hand 40 left and 30 up moves the view position 40 right and 30 down.
        mouse(main, 1, false, p0.x + 300, p0.y + 300, p0.x + 260, p0.y + 270);
        assertEquals(new Point(p0.x + 40, p0.y + 30), port.getViewPosition());
        click(ZOOM_IN);
        // With zoom-in selected, the right button still drags: a (-50,-20) drag adds (50,20),
        // giving (90,50) in all.
        mouse(main, 3, false, p0.x + 340, p0.y + 330, p0.x + 290, p0.y + 310);
        assertEquals(new Point(p0.x + 90, p0.y + 50), port.getViewPosition());
    }

    @BothApplets
    void thumbnailPointerCentresTheViewAndOutlinesIt(String code) throws Exception {
        open(code, "initscale", "1");
        Point2D p = new Point2D.Double(900, 1200);
        thumb.applyTransform(p, null);
        // Truncates to the integer point the click will hit, then maps that back, so target is the
        // page point actually clicked.
        p.setLocation((int) p.getX(), (int) p.getY());
        Point2D target = (Point2D) p.clone();
        thumb.applyInverseTransform(target, null);
        mouse(thumb, 1, false, (int) p.getX(), (int) p.getY());
        assertAt(target, centre());
        AppletPage.onEdt(() -> {
            snapshot(main);
            BufferedImage img = snapshot(thumb);
            Rectangle seen = main.getBounds(null);
            // Top middle of the main view's visible page rectangle, mapped into the thumbnail,
            // where the outline's top edge is expected within a pixel up or down.
            Point2D top = new Point2D.Double(seen.getCenterX(), seen.y);
            thumb.applyTransform(top, null);
            boolean red = false;
            for (int dy = -1; dy <= 1; dy++)
                red |= img.getRGB((int) top.getX(), (int) top.getY() + dy) == Color.RED.getRGB();
            assertTrue(red, "red outline at " + top);
        });
    }

    @BothApplets
    void rotateButtonsTurnThePageAndToolsFollow(String code) throws Exception {
        open(code, "initscale", "-3");
        // Turned clockwise the page is 2000 wide and 1600 tall, so the page fit uses those sizes.
        click(ROTATE_RIGHT);
        AppletPage.onEdt(() -> {
            // Clockwise, the lower half (green) comes to the left.
            assertColor(GREEN, painted(0.25, 0.5));
            assertColor(BLUE, painted(0.75, 0.5));
        });
        Rectangle area = port.getVisibleRect();
        assertEquals(Math.min(area.width / 2000.0, area.height / 1600.0), main.getZoomScale(), 1e-9);
        click(ZOOM_IN);
        // Page point (700,1100) is mapped through the turned transform and clicked; the zoom must
        // centre on the same page point.
        Point2D at = new Point2D.Double(700, 1100);
        Point2D p = (Point2D) at.clone();
        main.applyTransform(p, null);
        mouse(main, 1, false, (int) p.getX(), (int) p.getY());
        assertAt(at, centre());
        click(ROTATE_LEFT);
        AppletPage.onEdt(() -> assertColor(BLUE, painted(0.5, 0.1)));
    }

    @BothApplets
    void brightnessAndContrastSlidersChangeThePictureAndRazResets(String code) throws Exception {
        open(code);
        AppletPage.onEdt(() -> {
            // Slider 1 at 50 lifts blue (0,0,200) to about (127,127,227); slider 0 at -100 then
            // brings it to grey 127.
            sliders.get(1).setValue(50);
            assertColor(new Color(127, 127, 227), painted(0.5, 0.1));
            sliders.get(0).setValue(-100);
            assertColor(new Color(127, 127, 127), painted(0.5, 0.1));
            for (JButton b : AppletPage.find(applet, JButton.class))
                if ("RAZ".equals(b.getText()))
                    b.doClick();
            // RAZ must bring the two values to a sum of zero and the painted colour back to blue.
            assertEquals(0, sliders.get(0).getValue() + sliders.get(1).getValue());
            assertColor(BLUE, painted(0.5, 0.1));
        });
    }

    @BothApplets
    void selectToolDrawsOneZoneWithItsMenuAndZoomsOnIt(String code) throws Exception {
        open(code);
        click(SELECT);
        AnnotationLayer layer = (AnnotationLayer) main.overlays.get(0);
        Rectangle r = port.getViewRect();
        // Two drags in a row; only one zone remains, so the second replaces the first.
        mouse(main, 1, false, r.x + 10, r.y + 10, r.x + 100, r.y + 60);
        mouse(main, 1, false, r.x + 100, r.y + 100, r.x + 300, r.y + 200, r.x + 500, r.y + 400);
        assertEquals(1, layer.count());
        // The collection's menu copies the zone; the multi-page one prints it.
        assertEquals(AppletPage.COLLECTION.equals(code) ? List.of("Copier la sélection", "Zoomer sur la sélection")
                : List.of("Zoomer sur la sélection", "Imprimer la sélection"), menu().stream().map(JMenuItem::getText).toList());
        AppletPage.onEdt(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
        // (250,140) lies inside the second zone, from (100,100) to (500,400) in canvas terms.
        mouse(main, 3, true, r.x + 250, r.y + 140);
        assertEquals(2, menu().size(), "a right click on the zone opens the menu again");
        Rectangle zone = layer.get(0).getShape().getBounds();
        Rectangle area = port.getVisibleRect();
        item("Zoomer sur la sélection");
        assertEquals(Math.min(area.width / (double) zone.width, area.height / (double) zone.height), main.getZoomScale(), 0.01);
        assertAt(new Point2D.Double(zone.getCenterX(), zone.getCenterY()), centre());
        // The zone fit factor matches no ladder level, so the combo shows no selection.
        assertEquals(-1, combo.getSelectedIndex(), "no level matches the zone's factor");
        // Going back to the arrow removes the zone and empties the tool slot.
        click(ARROW);
        assertEquals(0, layer.count());
        assertNull(main.tools[1]);
    }

    @Test
    void collectionSelectMenuCopiesTheZoneToTheClipboard() throws Exception {
        open(AppletPage.COLLECTION);
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // Clears the clipboard first, so an image flavour found by the polling comes from this
        // copy.
        AppletPage.onEdt(() -> clipboard.setContents(new StringSelection(""), null));
        click(SELECT);
        Rectangle r = port.getViewRect();
        mouse(main, 1, false, r.x + 20, r.y + 20, r.x + 120, r.y + 90);
        Rectangle zone = ((AnnotationLayer) main.overlays.get(0)).get(0).getShape().getBounds();
        item("Copier la sélection");
        // Polls up to 100 times, 100 ms apart, for the copied image.
        for (int i = 0; i < 100 && !clipboard.isDataFlavorAvailable(DataFlavor.imageFlavor); i++)
            Thread.sleep(100);
        BufferedImage copied = (BufferedImage) clipboard.getData(DataFlavor.imageFlavor);
        // The copy has the zone's size in page pixels; its centre lies in the page's blue top
        // part.
        assertEquals(zone.getSize(), new Dimension(copied.getWidth(), copied.getHeight()));
        assertColor(BLUE, new Color(copied.getRGB(copied.getWidth() / 2, copied.getHeight() / 2)));
    }

    /** The items of the popup menu on screen. */
    static List<JMenuItem> menu() {
        List<JMenuItem> items = new ArrayList<>();
        // The first element of the selected path is the popup on screen; each of its children is
        // taken as a menu item.
        for (Component c : ((JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0]).getComponents())
            items.add((JMenuItem) c);
        return items;
    }

    static void item(String label) throws Exception {
        // Clicks the first item with the given text; get() throws if none matches.
        AppletPage.onEdt(() -> menu().stream().filter(i -> label.equals(i.getText())).findFirst().get().doClick());
    }
}
