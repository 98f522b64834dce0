package com.evtelin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtelin.display.ImageDisplayView;
import com.evtelin.display.PreviewCanvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTextField;

/** What an applet shows of its pages, and the user's moves between them, for the page tests. */
public final class PagesOnScreen {
    private PagesOnScreen() {
    }

    /** The main view and the thumbnail view, in that order. */
    public static ImageDisplayView[] views(Container root) {
        java.util.List<PreviewCanvas> canvases = AppletPage.find(root, PreviewCanvas.class);
        return new ImageDisplayView[] { (ImageDisplayView) canvases.get(0).getView(),
                (ImageDisplayView) canvases.get(1).getView() };
    }

    public static boolean near(Color shown, Color page) {
        return Math.abs(shown.getRed() - page.getRed()) < 12 && Math.abs(shown.getGreen() - page.getGreen()) < 12
                && Math.abs(shown.getBlue() - page.getBlue()) < 12;
    }

    /** Both views show the page of colour n, and the page field shows number (unless null). */
    public static void assertShows(Container root, int n, String number) {
        for (ImageDisplayView view : views(root)) {
            assertTrue(view.hasImage(), "no image where page " + n + " is expected");
            Color shown = new Color(view.getImage().getBitmap(null, null).getRGB(10, 10));
            assertTrue(near(shown, AppletPage.pageColor(n)), "page " + n + " expected, shows " + shown);
        }
        if (number != null)
            assertEquals(number, field(root).getText());
    }

    /** Both views are empty and the page field shows number. */
    public static void assertClosed(Container root, String number) {
        for (ImageDisplayView view : views(root))
            assertFalse(view.hasImage());
        assertEquals(number, field(root).getText());
    }

    public static JTextField field(Container root) {
        return AppletPage.find(root, JTextField.class).get(0);
    }

    public static JList list(Container root) {
        return AppletPage.find(root, JList.class).get(0);
    }

    public static void press(Container root, final String tooltip) throws Exception {
        for (final JButton b : AppletPage.find(root, JButton.class))
            if (tooltip.equals(b.getToolTipText()))
                AppletPage.onEdt(new Runnable() {
                    public void run() {
                        b.doClick();
                    }
                });
    }

    /** Types text in the page field, then Enter, as the field's key listener receives it. */
    public static void type(Container root, final String text) throws Exception {
        final JTextField f = field(root);
        AppletPage.onEdt(new Runnable() {
            public void run() {
                f.setText(text);
                KeyEvent enter = new KeyEvent(f, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '\n');
                for (KeyListener l : f.getKeyListeners())
                    l.keyTyped(enter);
            }
        });
    }

    /** A left click in a row of the page list. */
    public static void click(Container root, final int row) throws Exception {
        final JList l = list(root);
        AppletPage.onEdt(new Runnable() {
            public void run() {
                Rectangle r = l.getCellBounds(row, row);
                for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
                    l.dispatchEvent(new MouseEvent(l, id, 0, InputEvent.BUTTON1_DOWN_MASK, r.x + r.width / 2,
                            r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
            }
        });
    }

    /** The thumbnail shown in a row of the page list, once it has arrived (waits up to 15 s). */
    public static BufferedImage thumbnail(Container root, final int row) throws Exception {
        final JList l = list(root);
        for (int i = 0; i < 150; i++) {
            final Object[] cell = new Object[1];
            AppletPage.onEdt(new Runnable() {
                public void run() {
                    cell[0] = l.getModel().getElementAt(row);
                }
            });
            if (cell[0] instanceof Image)
                return (BufferedImage) cell[0];
            Thread.sleep(100);
        }
        throw new AssertionError("no thumbnail in row " + row);
    }
}
