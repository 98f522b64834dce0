package com.evtelin.demo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ZoomInListener implements ActionListener {

    // Member Variables -----------------------------------------------------------
    
    private final Pix2WebMultiPage page;
    
    
    // Constructors ---------------------------------------------------------------
    
    ZoomInListener(Pix2WebMultiPage page) {
        this.page = page;
    }

    
    // Member Methods -------------------------------------------------------------

    public void actionPerformed(ActionEvent event) {
        
        // This sets zoomIn unless its own button, the event's source, is the current tool. In that
        // case the tool is cleared to the empty name.
        if(Pix2WebMultiPage.getCurrentImageTool(page) != event.getSource())
            page.setImageTool("zoomIn");
        else {
            page.setImageTool("");
        }
    }
}
