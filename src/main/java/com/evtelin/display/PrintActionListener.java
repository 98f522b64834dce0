package com.evtelin.display;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ActionListener pour le bouton "Print".
 */
class PrintActionListener implements ActionListener {

    /**
     * Dialogue de l'utilisateur.
     */
    private final PrintPreviewDialog dialog;


    /**
     * Constructeur.
     *
     * @param dlg Dialogue associé.
     */
    PrintActionListener(PrintPreviewDialog dlg) {
        // The dialog is kept so the action can read the job, format, image, area, source and fit
        // choice, start printing on its own thread, and hide the dialog without waiting for it.
        this.dialog = dlg;
    }


    /**
     * Lance l'impression et ferme le dialogue.
     *
     * @param event Information sur l'action.
     */
    public void actionPerformed(ActionEvent event) {
        // Envoi de la tâche à l'imprimante
        (new ImagePrinterThread(PrintPreviewDialog.getPrinterJob(dialog),
                PrintPreviewDialog.getPageFormat(dialog),
                PrintPreviewDialog.getImage(dialog),
                PrintPreviewDialog.getPrintArea(dialog),
                PrintPreviewDialog.getDataSource(dialog),
                PrintPreviewDialog.isFitToPage(dialog))).start();

        // Fermeture du dialogue d'impression
        dialog.setVisible(false);
    }

}
