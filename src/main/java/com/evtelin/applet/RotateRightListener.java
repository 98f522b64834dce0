package com.evtelin.applet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RotateRightListener implements ActionListener {
	private final Pix2WebCollection collection;

	RotateRightListener(Pix2WebCollection collection) {
		this.collection = collection;
    }

	/**
	 * Invoked when an action occurs.
	 */
	public void actionPerformed(ActionEvent e) {
		// Rotates clockwise through the collection's image view.
		Pix2WebCollection.getImageView(collection).rotateRight();

	}
}
