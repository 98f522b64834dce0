/*
 * Clears the page's active image tool when its control fires, by handing the empty tool name to
 * setImageTool. The listener keeps only the page it was built with.
 */
package com.evtelin.demo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearToolListener implements ActionListener {

    // Member Variables -----------------------------------------------------------
    
    private final Pix2WebMultiPage page;
    
    
    // Constructors ---------------------------------------------------------------
    
    ClearToolListener(Pix2WebMultiPage page) {
        this.page = page;
    }

    
    // Member Methods -------------------------------------------------------------

    public void actionPerformed(ActionEvent event) {
        page.setImageTool("");
    }
}
