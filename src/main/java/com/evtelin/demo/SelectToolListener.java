/*
 * Toggles the selection tool. If the page's current tool is not its select button, the tool
 * becomes "select"; if it already is, the tool is cleared with the empty name.
 */
package com.evtelin.demo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectToolListener implements ActionListener {

    // Member Variables -----------------------------------------------------------
    
    private final Pix2WebMultiPage page;
    
    
    // Constructors ---------------------------------------------------------------
    
    SelectToolListener(Pix2WebMultiPage page) {
        this.page = page;
    }

    
    // Member Methods -------------------------------------------------------------

    public void actionPerformed(ActionEvent event) {
        
        // This is a reference comparison against the page's own select button object.
        if(Pix2WebMultiPage.getCurrentImageTool(page) != Pix2WebMultiPage.getSelectImageButton(page))
            page.setImageTool("select");
        else {
            page.setImageTool("");
        }
    }
}
