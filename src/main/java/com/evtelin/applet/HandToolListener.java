package com.evtelin.applet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Toggles the hand tool. Tool names are plain strings, and the empty string clears the tool.
 */
class HandToolListener implements ActionListener {
	private final Pix2WebCollection collection;

	HandToolListener(Pix2WebCollection collection) {
		this.collection = collection;
    }

	/**
	 * Invoked when an action occurs.
	 */
	public void actionPerformed(ActionEvent e) {
		// if the hand button is pressed, then it must be de-selected,
		// if not, then the hand button must be selected.
		if (Pix2WebCollection.getSelectedButton(collection) != Pix2WebCollection.getHandButton(collection))
			collection.setTool("hand");
		else
			collection.setTool("");
	}
}
