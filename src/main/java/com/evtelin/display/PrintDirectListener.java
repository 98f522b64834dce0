package com.evtelin.display;

import com.evtelin.tools.AConfiguration;
import com.evtelin.tools.CommonsContext;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;

/**
  *  Contains the default print dialog action listener. Two types of dialogs may be presented based on
  *  configuration. One is the AttributeSet print dialog, while the other is a more traditional
  *  dialog.
  */
class PrintDirectListener implements ActionListener {

    //
    // Private data members

    // A reference to the PrintSettingsDialog that created the dialog.
    private final PrintSettingsDialog dialog;


    //
    // Constructor methods

    /** Instantiates this Listener, and links it to the provided configuration dialog. */
    PrintDirectListener(PrintSettingsDialog dialog) {
        this.dialog = dialog;
    }

    //
    // ActionListener methods

    public void actionPerformed(ActionEvent e) {

        // Lock in the user's settings.
        CommonsContext.getPrintSettings().printSelection =
                PrintSettingsDialog.getSelectionRadioOf(dialog).isSelected();
        // The radio states are saved to the shared settings before any print dialog, so they
        // persist even if printing is cancelled.
        CommonsContext.getPrintSettings().printSinglePage =
                PrintSettingsDialog.getSinglePageRadioOf(dialog).isSelected();
        CommonsContext.getPrintSettings().printVisibleArea =
                PrintSettingsDialog.getVisibleAreaRadioOf(dialog).isSelected();

        // Cause the print dialog to go away.
        dialog.setVisible(false);

        // Display the print dialog.
        PrinterJob pj = null;
        PageFormat pf = null;
        // The configuration chooses either a print dialog followed by page setup, or an attribute
        // dialog whose page format comes from those attributes. A cancelled dialog returns null
        // and skips the next step.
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

        // Send the job off to the printer.
        if (pf != null) {
            // A null clip rectangle means the whole image is printed.
            Rectangle clipRect = null;
            if (PrintSettingsDialog.getSelectionRadioOf(dialog).isSelected()) {
                // Only the first selection's bounds are used, so a selection must exist when this
                // radio is chosen.
                clipRect = PrintSettingsDialog.getDocumentOf(dialog).get(0).getShape().getBounds();
            } else if (PrintSettingsDialog.getVisibleAreaRadioOf(dialog).isSelected()) {
                // The page view's bounds with a null target give the visible area.
                clipRect = PrintSettingsDialog.getPageViewOf(dialog).getBounds(null);
            }
            ImagePrinterThread printThread = new ImagePrinterThread(pj, pf,
                    PrintSettingsDialog.getPageViewOf(dialog).getImage(), clipRect,
                    PrintSettingsDialog.getPrintInfoOf(dialog),
                    PrintSettingsDialog.getSinglePageRadioOf(dialog).isSelected());
            // The job runs on the printer thread, so this handler returns without waiting for
            // printing to finish.
            printThread.start();
        }
    }
}
