/*
 * Moves the page to its first page when its control fires, by calling showFirstPage on the page
 * given at construction; the listener holds no other state.
 */
package com.evtelin.demo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FirstPageListener implements ActionListener {

    // Member Variables -----------------------------------------------------------
    
    private final Pix2WebMultiPage page;
    
    
    // Constructors ---------------------------------------------------------------
    
    FirstPageListener(Pix2WebMultiPage page) {
        this.page = page;
    }

    
    // Member Methods -------------------------------------------------------------

    public void actionPerformed(ActionEvent event) {
        page.showFirstPage();
    }
}
