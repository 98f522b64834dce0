package com.evtelin.applet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Toggles the zoomIn tool against its own button, the event's source, as HandToolListener does
 * against the hand button.
 */
class ZoomInListener implements ActionListener {
	private final Pix2WebCollection collection;

	ZoomInListener(Pix2WebCollection collection) {
		this.collection = collection;
    }

	/**
	 * Invoked when an action occurs.
	 */
	public void actionPerformed(ActionEvent e) {
		// choose the zoom in tool, or clear the tool when the zoom in button is already selected
		if (Pix2WebCollection.getSelectedButton(collection) != e.getSource())
			collection.setTool("zoomIn");
		else
			collection.setTool("");
	}
}
