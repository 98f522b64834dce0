package com.evtelin.applet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Picks the zoomIn tool. The test is against the hand button, the same one HandToolListener
 * checks.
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
		// choose the zoom in tool, or clear the tool when the selected button is the hand button
		if (Pix2WebCollection.getSelectedButton(collection) != Pix2WebCollection.getHandButton(collection))
			collection.setTool("zoomIn");
		else
			collection.setTool("");
	}
}
