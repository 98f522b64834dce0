package com.evtelin.applet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelUpdateListener implements ActionListener {
	private final Pix2WebCollection collection;

	PanelUpdateListener(Pix2WebCollection collection) {
		this.collection = collection;

    }

	/**
	 * Invoked when an action occurs.
	 */
	public void actionPerformed(ActionEvent e) {
		// Jumps to the last page of the collection.
		collection.lastPage();
	}
}
