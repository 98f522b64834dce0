/*
 * Button handler that moves the shared collection to its last page on every action, without
 * reading the event.
 */
package com.evtelin.applet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LastPageListener implements ActionListener {
	private final Pix2WebCollection collection;

	LastPageListener(Pix2WebCollection collection) {
		this.collection = collection;

    }

	/**
	 * Invoked when an action occurs.
	 */
	public void actionPerformed(ActionEvent e) {
		collection.lastPage();
	}
}
