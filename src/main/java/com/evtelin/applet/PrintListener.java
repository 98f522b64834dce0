package com.evtelin.applet;

import com.evtelin.display.PrintSettingsDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PrintListener implements ActionListener {
	private final Pix2WebCollection collection;

	PrintListener(Pix2WebCollection collection) {
		this.collection = collection;
    }

	/**
	 * Invoked when an action occurs.
	 */
	public void actionPerformed(ActionEvent e) {
		// A new dialog is built on each action from the collection's image manager, image
		// controller and mouse handler.
		PrintSettingsDialog dialog = new PrintSettingsDialog(Pix2WebCollection.getImageManager(collection),
				Pix2WebCollection.getImageController(collection), Pix2WebCollection.getMouseHandler(collection));

		// Packed to its preferred size, centred on the collection, then shown.
		dialog.pack();
		dialog.setLocationRelativeTo(collection);
		dialog.setVisible(true);
	}
}
