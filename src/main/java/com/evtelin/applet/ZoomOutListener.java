package com.evtelin.applet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Toggles the zoomOut tool against its own button, the event's source, as HandToolListener does
 * against the hand button.
 */
class ZoomOutListener implements ActionListener {
	private final Pix2WebCollection collection;

	ZoomOutListener(Pix2WebCollection collection) {
		this.collection = collection;
    }

	/**
	 * Invoked when an action occurs.
	 */
	public void actionPerformed(ActionEvent e) {
		// choose the zoom out tool, or clear the tool when the zoom out button is already selected
		if (Pix2WebCollection.getSelectedButton(collection) != e.getSource())
			collection.setTool("zoomOut");
		else
			collection.setTool("");
	}
}
