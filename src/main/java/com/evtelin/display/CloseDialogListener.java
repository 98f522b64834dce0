package com.evtelin.display;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ActionListener pour le bouton Fermer.
 */
class CloseDialogListener implements ActionListener {

    /**
     * Dialogue de l'utilisateur.
     */
    private final PrintPreviewDialog dialog;


    /**
     * Construction.
     *
     * @param dlg Dialogue associé.
     */
    CloseDialogListener(PrintPreviewDialog dlg) {
        this.dialog = dlg;
    }


    /**
     * Masque le dialogue lors de l'action.
     *
     * @param event Information sur l'action.
     */
    public void actionPerformed(ActionEvent event) {
        // Only hides the dialog; it is not disposed and can be shown again.
        dialog.setVisible(false);
    }

}
