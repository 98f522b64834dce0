/*
 * Jumps to a page number typed into the page's number field when Return is typed there. keyTyped
 * reads the field text and parses it, and only a positive result reaches selectPageOf. Afterwards
 * the text is selected again, so the next number typed replaces it.
 */
package com.evtelin.demo;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class PageNumberKeyAdapter extends KeyAdapter {

    // Member Variables -----------------------------------------------------------
    
    private final Pix2WebMultiPage page;
    
    
    // Constructors ---------------------------------------------------------------
    
    PageNumberKeyAdapter(Pix2WebMultiPage page) {
        this.page = page;
    }

    
    // Member Methods -------------------------------------------------------------

    public void keyTyped(KeyEvent event) {
    
        // Make sure the key was a "return" key code.
        if(event.getKeyChar() == '\n') {
        
            String pageString = Pix2WebMultiPage.getPageNumberFieldOf(page).getText();
            int pageNumber = 0;
    
            try {
                // Any parse failure, such as "abc" or an empty field, leaves pageNumber at 0, so
                // no page is selected; "0" and "-3" are skipped the same way.
                pageNumber = Integer.parseInt(pageString);
            }
            catch(Throwable throwable) {
                // Throw away the exception.
            }
    
            if(pageNumber > 0) {
                Pix2WebMultiPage.selectPageOf(page, pageNumber);
            }
        
            // Re-highlight the input.
            Pix2WebMultiPage.getPageNumberFieldOf(page).setSelectionStart(0);
            // The end uses the length of the text read before the jump, e.g. "12" selects
            // positions 0 to 2.
            Pix2WebMultiPage.getPageNumberFieldOf(page).setSelectionEnd(pageString.length());
        }
    }
}
