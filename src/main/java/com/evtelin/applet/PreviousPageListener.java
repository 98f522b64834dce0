/*
 * Button handler that moves the shared collection back to its previous page on every action,
 * ignoring the event.
 */
package com.evtelin.applet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PreviousPageListener implements ActionListener {
	private final Pix2WebCollection collection;

	PreviousPageListener(Pix2WebCollection collection) {
		this.collection = collection;
    }

	/**
	 * Invoked when an action occurs.
	 */
	public void actionPerformed(ActionEvent e) {
		collection.previousPage();
	}
}
