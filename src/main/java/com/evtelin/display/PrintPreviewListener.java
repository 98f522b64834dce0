package com.evtelin.display;

import com.evtelin.tools.AConfiguration;
import com.evtelin.tools.CommonsContext;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;

/**
  *  Handles the user's request to view a Print Preview of the current image. This will appear in the
  *  form of another dialog box.
  */
class PrintPreviewListener implements ActionListener {

    //
    // Data members

    private final PrintSettingsDialog dialog;


    //
    // Constructor methods

    /** Instantiates this Listener, and links it to the provided configuration dialog. */
    PrintPreviewListener(PrintSettingsDialog dialog) {
        this.dialog = dialog;
    }

    //
    // ActionListener methods

    public void actionPerformed(ActionEvent e) {

        // Lock in the user's settings.
        CommonsContext.getPrintSettings().printSelection =
                PrintSettingsDialog.getSelectionRadioOf(dialog).isSelected();
        // The settings are stored before any print dialog, so they persist even if the preview is
        // cancelled.
        CommonsContext.getPrintSettings().printSinglePage =
                PrintSettingsDialog.getSinglePageRadioOf(dialog).isSelected();
        CommonsContext.getPrintSettings().printVisibleArea =
                PrintSettingsDialog.getVisibleAreaRadioOf(dialog).isSelected();

        // Cause the print dialog to go away.
        dialog.setVisible(false);

        // Display the print dialog.
        PrinterJob pj = null;
        PageFormat pf = null;
        // The choice of dialog matches the direct-print listener. A null job or page format means
        // no preview is shown.
        if (AConfiguration.showPrintPageFormat) {
            pj = ImagePrinterThread.showPrintDialog();
            if (pj != null) {
                pf = ImagePrinterThread.showPageSetupDialog(pj);
            }
        } else {
            pj = ImagePrinterThread.showPrintDialogWithAttributes();
            if (pj != null) {
                pf = ImagePrinterThread.getPageFormatFromAttributes();
            }
        }

        // Show the preview dialog.
        if (pf != null) {
            Rectangle clipRect = null;
            // The first selection's bounds are used, so a selection must exist when this radio is
            // chosen. A null clip previews the whole image.
            if (PrintSettingsDialog.getSelectionRadioOf(dialog).isSelected()) {
                clipRect = PrintSettingsDialog.getDocumentOf(dialog).get(0).getShape().getBounds();
            } else if (PrintSettingsDialog.getVisibleAreaRadioOf(dialog).isSelected()) {
                clipRect = PrintSettingsDialog.getPageViewOf(dialog).getBounds(null);
            }
            // The branches differ only in the last argument, which follows the single-page radio.
            if (PrintSettingsDialog.getSinglePageRadioOf(dialog).isSelected()) {
                PrintPreviewDialog previewDialog = new PrintPreviewDialog(
                        PrintSettingsDialog.getPrintInfoOf(dialog), PrintSettingsDialog.getPageViewOf(dialog).getImage(),
                        clipRect, pj, pf, true);
                // The preview is sized by pack, then centred over the options panel.
                previewDialog.pack();
                previewDialog.setLocationRelativeTo(PrintSettingsDialog.getOptionsPanelOf(dialog));
                previewDialog.setVisible(true);
            } else {
                PrintPreviewDialog previewDialog = new PrintPreviewDialog(
                        PrintSettingsDialog.getPrintInfoOf(dialog), PrintSettingsDialog.getPageViewOf(dialog).getImage(),
                        clipRect, pj, pf, false);
                previewDialog.pack();
                previewDialog.setLocationRelativeTo(PrintSettingsDialog.getOptionsPanelOf(dialog));
                previewDialog.setVisible(true);
            }
        }
    }
}
