package com.evtelin.applet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseListener implements ActionListener {
	private final Pix2WebCollection collection;

	CloseListener(Pix2WebCollection collection) {
		this.collection = collection;
    }

	/**
	 * Invoked when an action occurs.
	 */
	public void actionPerformed(ActionEvent e) {
		// Goes to the first page.
		collection.firstPage();
	}
}
