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
		// A new dialog is built on each action from the collection's metadata, image
		// view and selection layer.
		PrintSettingsDialog dialog = new PrintSettingsDialog(Pix2WebCollection.getMetadata(collection),
				Pix2WebCollection.getImageView(collection), Pix2WebCollection.getImageSelectionDecorator(collection));

		// Packed to its preferred size, centred on the collection, then shown.
		dialog.pack();
		dialog.setLocationRelativeTo(collection);
		dialog.setVisible(true);
	}
}
