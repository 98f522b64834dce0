package com.evtelin.applet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Button handler that rotates the collection's image view counter-clockwise.
 */
class RotateLeftListener implements ActionListener {
	private final Pix2WebCollection collection;

	RotateLeftListener(Pix2WebCollection collection) {
		this.collection = collection;
    }

	/**
	 * Invoked when an action occurs.
	 */
	public void actionPerformed(ActionEvent e) {
		Pix2WebCollection.getImageView(collection).rotateLeft();
	}
}
