/*
 * Checks that printing a freshly drawn zone from its popup menu yields a single printed page in
 * the multi-page applet. It writes one 2400x3000 page and a 60x75 thumbnail into the temp
 * directory and starts the applet on them. It then installs a StreamPrinterJob in the shared print
 * settings. On the event thread it picks the zone tool, drags a rectangle on the page canvas and
 * clicks the print item of the menu that opens. The applet is closed in a finally block whatever
 * the outcome.
 */
package com.evtelin.b.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evtelin.AppletPage;
import com.evtelin.StreamPrinterJob;
import com.evtelin.display.PreviewCanvas;
import com.evtelin.tools.CommonsContext;
import java.applet.Applet;
import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JApplet;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PrintSelectionTest {
    @TempDir
    Path dir;

    /**
     * The event is dispatched straight to the component, so it is handled before this returns; the
     * button mask and the button are both the left one, as for a real left-button press or drag.
     */
    static void mouse(Component c, int id, int x, int y) {
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    void printSelectionFromTheZoneMenuPrintsTheZoneOnOnePage() throws Exception {
        AppletPage.writePage(dir, "p0001.jpg", 1, 2400, 3000);
        AppletPage.writePage(dir, "p0001_tnl.jpg", 1, 60, 75);
        Applet applet = AppletPage.start(AppletPage.writeHtml(dir, AppletPage.MULTIPAGE, "docUrl", dir.toUri().toString(),
                "min", "1", "max", "1", "from", "p", "to", ".jpg", "nbnum", "4"));
        try {
            StreamPrinterJob job = new StreamPrinterJob(true);
            // Set before any click, so the print started from the menu goes to this test's job and
            // not to a real printer.
            CommonsContext.getPrintSettings().printerJob = job;
            AppletPage.onEdt(() -> {
                for (AbstractButton b : AppletPage.find(((JApplet) applet).getContentPane(), AbstractButton.class))
                    if ("Outil de sélection de zone".equals(b.getToolTipText()))
                        b.doClick();
                // The page's canvas is the largest one; the thumbnail has its own.
                List<PreviewCanvas> canvases = AppletPage.find(((JApplet) applet).getContentPane(), PreviewCanvas.class);
                // The comparator takes b's width minus a's, so the list runs widest first and
                // index 0 is the widest canvas.
                canvases.sort((a, b) -> b.getWidth() - a.getWidth());
                PreviewCanvas canvas = canvases.get(0);
                // Press at (100,100), drag through (200,150) and release at (300,250) in canvas
                // coordinates, which draws one zone 200 by 150 pixels.
                mouse(canvas, MouseEvent.MOUSE_PRESSED, 100, 100);
                mouse(canvas, MouseEvent.MOUSE_DRAGGED, 200, 150);
                mouse(canvas, MouseEvent.MOUSE_DRAGGED, 300, 250);
                mouse(canvas, MouseEvent.MOUSE_RELEASED, 300, 250);
                // The new zone's menu is up.
                JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
                for (Component item : menu.getComponents())
                    if ("Imprimer la sélection".equals(((JMenuItem) item).getText()))
                        ((JMenuItem) item).doClick();
            });
            // A zone printed on one page gives exactly one page, so any tiling of the zone over
            // several pages fails here.
            assertEquals(1, job.awaitPages());
        } finally {
            AppletPage.close(applet);
        }
    }
}
