package com.evtelin.demo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RotateLeftListener implements ActionListener {

    // Member Variables -----------------------------------------------------------
    
    private final Pix2WebMultiPage page;
    
    
    // Constructors ---------------------------------------------------------------
    
    RotateLeftListener(Pix2WebMultiPage page) {
        this.page = page;
    }

    
    // Member Methods -------------------------------------------------------------

    public void actionPerformed(ActionEvent event) {
        // Counter-clockwise rotation is handled entirely by the image view. This listener only forwards
        // the action from its control.
        Pix2WebMultiPage.getImageView(page).rotateLeft();
    }
}
