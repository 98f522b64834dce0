/*
 * Button handler that moves the shared collection to its first page on every action, without
 * reading the event.
 */
package com.evtelin.applet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FirstPageListener implements ActionListener {
	private final Pix2WebCollection collection;

	FirstPageListener(Pix2WebCollection collection) {
		this.collection = collection;
    }

	/**
	 * Invoked when an action occurs.
	 */
	public void actionPerformed(ActionEvent e) {
		collection.firstPage();
	}
}
