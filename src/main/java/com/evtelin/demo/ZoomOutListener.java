package com.evtelin.demo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ZoomOutListener implements ActionListener {

    // Member Variables -----------------------------------------------------------
    
    private final Pix2WebMultiPage page;
    
    
    // Constructors ---------------------------------------------------------------
    
    ZoomOutListener(Pix2WebMultiPage page) {
        this.page = page;
    }

    
    // Member Methods -------------------------------------------------------------

    public void actionPerformed(ActionEvent event) {
        
        // This sets zoomOut unless its own button, the event's source, is the current tool. In that
        // case the tool is cleared to the empty name.
        if(Pix2WebMultiPage.getCurrentImageTool(page) != event.getSource())
            page.setImageTool("zoomOut");
        else {
            page.setImageTool("");
        }
    }
}
