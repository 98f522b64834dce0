/*
 * Opens print settings for the page when its control fires. Each action builds a new
 * PrintSettingsDialog from the page's document, image view and image selection decorator, then
 * sizes it, centres it over the page and shows it.
 */
package com.evtelin.demo;

import com.evtelin.display.PrintSettingsDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PrintListener implements ActionListener {

    // Member Variables -----------------------------------------------------------
    
    private final Pix2WebMultiPage page;
    
    
    // Constructors ---------------------------------------------------------------
    
    PrintListener(Pix2WebMultiPage page) {
        this.page = page;
    }

    
    // Member Methods -------------------------------------------------------------

    public void actionPerformed(ActionEvent event) {
        PrintSettingsDialog dialog = new PrintSettingsDialog(Pix2WebMultiPage.getDocument(page),
                                                             Pix2WebMultiPage.getImageView(page),
                                                             Pix2WebMultiPage.getImageSelectionDecorator(page));
    
        // Packing sizes the dialog to its contents before it is centred and becomes visible.
        dialog.pack();
        // Centring needs the packed size, so this must follow pack.
        dialog.setLocationRelativeTo(page);
        dialog.setVisible(true);
    }
}
