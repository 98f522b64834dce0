/*
 * Drives the print button of the running applets through the settings dialog, printing and the
 * preview, with a StreamPrinterJob installed as the printer job. Each test writes a 2400x3000 page
 * with its thumbnail and starts an applet on it. It opens the modal dialogs with open(), which
 * clicks from outside the event thread and polls for the window. It then clicks the dialog's
 * buttons by their text or tooltip and checks the page count the job reports. The settings
 * dialog's choices live in CommonsContext's print settings, so a second opening sees what the
 * first one stored.
 */
package com.evtelin.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtelin.AppletPage;
import com.evtelin.StreamPrinterJob;
import com.evtelin.b.tool.ZoneShape;
import com.evtelin.shape.RectangleShape;
import com.evtelin.tools.AConfiguration;
import com.evtelin.tools.CommonsContext;
import java.applet.Applet;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.AbstractButton;
import javax.swing.JApplet;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The print button's jobs in the running applets: settings dialog, print, preview. */
class PrintJobsTest {
    @TempDir
    Path dir;

    /** A 2400x3000 page: 8x10 inches at 300 ppi, two columns and two rows of A4 or Letter pages. */
    Applet start(String code) throws Exception {
        AppletPage.writePage(dir, "p0001.jpg", 1, 2400, 3000);
        AppletPage.writePage(dir, "p0001_tnl.jpg", 1, 60, 75);
        return AppletPage.start(AppletPage.writeHtml(dir, code, "docUrl", dir.toUri().toString(), "min", "1", "max", "1",
                "from", "p", "to", ".jpg", "nbnum", "4", "metadata", "a!b!c!d"));
    }

    /**
     * Matches on either the text or the tooltip, because the toolbar's print button has only a
     * tooltip while the dialog buttons carry text; the first match in find order wins.
     */
    static AbstractButton button(Container root, String textOrTip) {
        for (AbstractButton b : AppletPage.find(root, AbstractButton.class))
            if (textOrTip.equals(b.getText()) || textOrTip.equals(b.getToolTipText()))
                return b;
        throw new AssertionError("no button " + textOrTip);
    }

    static void click(Container root, String textOrTip) throws Exception {
        AppletPage.onEdt(() -> button(root, textOrTip).doClick());
    }

    /** Clicks a button that opens a modal dialog and returns the dialog once it shows. */
    static <T extends Window> T open(Container root, String textOrTip, Class<T> type) throws Exception {
        // invokeLater keeps this thread free: doClick on a button that opens a modal dialog would
        // not return until the dialog closes.
        SwingUtilities.invokeLater(() -> button(root, textOrTip).doClick());
        // Polls every 100 ms, up to 100 times (about ten seconds), for a showing window of the
        // wanted class.
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing())
                    return type.cast(w);
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static Container content(Window w) {
        return ((RootPaneContainer) w).getContentPane();
    }

    @Test
    void settingsDialogOffersTheZonesAndKeepsTheChoices() throws Exception {
        Applet applet = start(AppletPage.COLLECTION);
        try {
            // Installed before the dialog opens, so its Print button sends to the test job.
            CommonsContext.getPrintSettings().printerJob = new StreamPrinterJob(false);
            Container toolbar = ((JApplet) applet).getContentPane();
            PrintSettingsDialog dialog = open(toolbar, "Impression de l'image", PrintSettingsDialog.class);
            // No zone: the selection is off; the page is taller than the view, so the visible area is offered.
            assertFalse(PrintSettingsDialog.getSelectionRadioOf(dialog).isEnabled());
            assertTrue(PrintSettingsDialog.getVisibleAreaRadioOf(dialog).isSelected());
            // Picks one-page printing before Print; the assertion that follows shows the choice
            // stored in the shared print settings once the dialog has closed.
            click(content(dialog), "sur une seule page");
            click(content(dialog), "Imprimer...");
            assertFalse(dialog.isShowing());
            assertTrue(CommonsContext.getPrintSettings().printSinglePage);
            // Adds a zone to the dialog's document so that the next opening can offer the
            // selection; it must then select it while keeping the one-page choice from the first
            // round.
            PrintSettingsDialog.getDocumentOf(dialog).add(new ZoneShape(new RectangleShape(new Rectangle(10, 10, 500, 400))));

            PrintSettingsDialog again = open(toolbar, "Impression de l'image", PrintSettingsDialog.class);
            assertTrue(PrintSettingsDialog.getSelectionRadioOf(again).isSelected());
            assertTrue(PrintSettingsDialog.getSinglePageRadioOf(again).isSelected());
            click(content(again), "Annuler");
            assertFalse(again.isShowing());
        } finally {
            AppletPage.close(applet);
        }
    }

    @Test
    void printPrintsTheWholePageAtOriginalSizeOrOnOnePage() throws Exception {
        Applet applet = start(AppletPage.COLLECTION);
        try {
            AConfiguration.showPrintPageFormat = true;
            Container toolbar = ((JApplet) applet).getContentPane();
            StreamPrinterJob job = new StreamPrinterJob(true);
            CommonsContext.getPrintSettings().printerJob = job;
            PrintSettingsDialog dialog = open(toolbar, "Impression de l'image", PrintSettingsDialog.class);
            click(content(dialog), "toute l'image");
            click(content(dialog), "à la taille originale");
            click(content(dialog), "Imprimer...");
            // At original size the 8x10-inch page needs two columns and two rows of paper, so 4
            // pages; on one page it is 1.
            assertEquals(4, job.awaitPages());

            // A fresh job for each print, so each count covers only its own run.
            job = new StreamPrinterJob(true);
            CommonsContext.getPrintSettings().printerJob = job;
            dialog = open(toolbar, "Impression de l'image", PrintSettingsDialog.class);
            click(content(dialog), "sur une seule page");
            click(content(dialog), "Imprimer...");
            assertEquals(1, job.awaitPages());
        } finally {
            AppletPage.close(applet);
        }
    }

    @Test
    void previewShowsThePageGridAndPrintsThePages() throws Exception {
        Applet applet = start(AppletPage.MULTIPAGE);
        try {
            StreamPrinterJob job = new StreamPrinterJob(true);
            CommonsContext.getPrintSettings().printerJob = job;
            PrintSettingsDialog dialog = open(((JApplet) applet).getContentPane(), "Impression de l'image", PrintSettingsDialog.class);
            click(content(dialog), "toute l'image");
            click(content(dialog), "à la taille originale");
            PrintPreviewDialog preview = open(content(dialog), "Aperçu...", PrintPreviewDialog.class);

            AtomicReference<BufferedImage> shot = new AtomicReference<>();
            AppletPage.onEdt(() -> {
                PreviewCanvas canvas = AppletPage.find(content(preview), PreviewCanvas.class).get(0);
                BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, image.getWidth(), image.getHeight());
                canvas.paint(g);
                shot.set(image);
            });
            // One page is the imageable area at 300 ppi; the preview fits the 2x2 page grid in 512x512.
            PageFormat pf = PrintPreviewDialog.getPageFormat(preview);
            // Cell size in image pixels: the imageable size in points, divided by 72 for inches,
            // times 300 ppi.
            int cellW = (int) (pf.getImageableWidth() / 72 * 300), cellH = (int) (pf.getImageableHeight() / 72 * 300);
            // The scale that fits two cells across and two down into 512 by 512, as the preview
            // does.
            double scale = Math.min(512.0 / (2 * cellW), 512.0 / (2 * cellH));
            BufferedImage image = shot.get();
            // Near the top left corner the preview shows the page itself; the tolerance of 10 on
            // red allows for JPEG changes.
            Color page = new Color(image.getRGB(10, 10));
            assertTrue(Math.abs(page.getRed() - AppletPage.pageColor(1).getRed()) < 10, page.toString());
            // Halfway between the image's right edge (2400) and the grid's right edge (2 * cellW)
            // is grid area with no image, painted white.
            assertEquals(Color.WHITE.getRGB(), image.getRGB((int) ((2400 + 2 * cellW) / 2 * scale), 10));
            // Page lines: the second column starts at one page width, the second row one page height
            // less the half-inch header band (150 pixels) down.
            assertTrue(isRedNear(image, (int) Math.round(cellW * scale), (int) (2900 * scale)), "column line");
            // At x 2700, right of the image, the row line is the only thing drawn there.
            assertTrue(isRedNear(image, (int) (2700 * scale), (int) Math.round((cellH - 150) * scale)), "row line");

            click(content(preview), "Imprimer");
            assertEquals(4, job.awaitPages());
        } finally {
            AppletPage.close(applet);
        }
    }

    /**
     * Looks at the 3x3 pixels around the point, so a one-pixel shift from rounding the scale still
     * finds the red line.
     */
    static boolean isRedNear(BufferedImage image, int x, int y) {
        for (int dx = -1; dx <= 1; dx++)
            for (int dy = -1; dy <= 1; dy++)
                if (image.getRGB(x + dx, y + dy) == Color.RED.getRGB())
                    return true;
        return false;
    }
}
