/*
 * Button handler that, on any action, clears the collection's current tool by passing an empty
 * tool name to setTool.
 */
package com.evtelin.applet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearToolListener implements ActionListener {
	private final Pix2WebCollection collection;

	ClearToolListener(Pix2WebCollection collection) {
		this.collection = collection;
    }

	/**
	 * Invoked when an action occurs.
	 */
	public void actionPerformed(ActionEvent e) {
		collection.setTool("");

	}
}
