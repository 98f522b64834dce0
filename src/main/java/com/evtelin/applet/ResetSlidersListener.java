/*
 * Button handler that resets brightness and contrast to zero, first in the adjustment controller
 * and then on both sliders, so the sliders show the values that were applied.
 */
package com.evtelin.applet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResetSlidersListener implements ActionListener {
	private final Pix2WebCollection collection;

	ResetSlidersListener(Pix2WebCollection collection) {
		this.collection = collection;
    }

	/**
	 * Invoked when an action occurs.
	 */
	public void actionPerformed(ActionEvent e) {
		Pix2WebCollection.getAdjustmentController(collection).setBrightness(0.0);
		Pix2WebCollection.getAdjustmentController(collection).setContrast(0.0);
		Pix2WebCollection.getBrightnessSlider(collection).setValue(0);
		Pix2WebCollection.getContrastSlider(collection).setValue(0);

	}
}
