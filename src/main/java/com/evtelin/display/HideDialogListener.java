package com.evtelin.display;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
  *  Hides the print settings dialog when an action occurs.
  */
class HideDialogListener implements ActionListener {

    //
    // Private data members

    private final PrintSettingsDialog dialog;


    //
    // Constructor methods

    HideDialogListener( PrintSettingsDialog dialog ) {
        this.dialog = dialog;
    }


    //
    // ActionListener methods

    /** Invoked when an action occurs. */
    public void actionPerformed(ActionEvent e) {
        // The dialog is only hidden, not disposed, so it can be shown again with its settings
        // intact.
        dialog.setVisible(false);;
    }
}
