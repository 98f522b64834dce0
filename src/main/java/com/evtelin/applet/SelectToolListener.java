package com.evtelin.applet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Toggles the select tool against the select image button. An empty name clears the current tool.
 */
class SelectToolListener implements ActionListener {
	private final Pix2WebCollection collection;

	SelectToolListener(Pix2WebCollection collection) {
		this.collection = collection;
    }

	/**
	 * Invoked when an action occurs.
	 */
	public void actionPerformed(ActionEvent e) {
		// if the select button is pressed, then it must be de-selected,
		// if not, then the select button must be selected.
		if (Pix2WebCollection.getSelectedButton(collection) != Pix2WebCollection.getSelectImageButton(collection))
			collection.setTool("select");
		else
			collection.setTool("");
	}
}
