/*
 * Moves the page to its next page when its control fires, by calling showNextPage on the page
 * given at construction; the listener holds no other state.
 */
package com.evtelin.demo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NextPageListener implements ActionListener {

    // Member Variables -----------------------------------------------------------
    
    private final Pix2WebMultiPage page;
    
    
    // Constructors ---------------------------------------------------------------
    
    NextPageListener(Pix2WebMultiPage page) {
        this.page = page;
    }

    
    // Member Methods -------------------------------------------------------------

    public void actionPerformed(ActionEvent event) {
        page.showNextPage();
    }
}
