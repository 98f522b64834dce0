/*
 * Returns contrast and brightness to zero in both places they are held: the page's
 * contrast-brightness decorator and the two sliders that show those values.
 */
package com.evtelin.demo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResetSlidersListener implements ActionListener {

    // Member Variables -----------------------------------------------------------
    
    private final Pix2WebMultiPage page;
    
    
    // Constructors ---------------------------------------------------------------
    
    ResetSlidersListener(Pix2WebMultiPage page) {
        this.page = page;
    }

    
    // Member Methods -------------------------------------------------------------

    public void actionPerformed(ActionEvent event) {

        // Reset contrast and brightness.
        Pix2WebMultiPage.getContrastBrightnessDecorator(page).setContrast(0.0);
        Pix2WebMultiPage.getContrastBrightnessDecorator(page).setBrightness(0.0);

        // Reset sliders.
        Pix2WebMultiPage.getBrightnessSliderOf(page).setValue(0);
        // Setting the sliders as well keeps their visible positions in step with the zero values
        // just given to the decorator.
        Pix2WebMultiPage.getContrastSliderOf(page).setValue(0);
    }
}
