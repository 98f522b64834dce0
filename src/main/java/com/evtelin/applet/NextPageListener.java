/*
 * Button handler that advances the shared collection to its next page on every action, ignoring
 * the event.
 */
package com.evtelin.applet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NextPageListener implements ActionListener {
	private final Pix2WebCollection collection;

	NextPageListener(Pix2WebCollection collection) {
		this.collection = collection;
    }

	/**
	 * Invoked when an action occurs.
	 */
	public void actionPerformed(ActionEvent e) {
		collection.nextPage();
	}
}
