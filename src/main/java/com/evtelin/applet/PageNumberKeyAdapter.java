package com.evtelin.applet;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class PageNumberKeyAdapter extends KeyAdapter {
	private final Pix2WebCollection collection;

//	 Listen for key type events
	PageNumberKeyAdapter(Pix2WebCollection collection) {
		super();
		this.collection = collection;

    }

	/**
	 * On Enter in the page field, shows the typed page number.
	 */
	public void keyTyped(KeyEvent e) {
		// If user pressed the return key...
		if (e.getKeyChar() == KeyEvent.VK_ENTER) {
			// Get the text
			String str = Pix2WebCollection.getPageField(collection).getText();

			// Ask for the desired page
			int p = 0;

			// Make sure you can interpret the input into a meaningful #
			try {
				// Non-numeric input leaves p at 0, so no page is selected; zero and negative
				// numbers are ignored too.
				p = Integer.parseInt(str);
			} catch (Throwable t) {
				// could not figure out the # they entered
			}

			// if they entered a valid #, then select / show the related page
			if (p > 0) {
				Pix2WebCollection.selectPage(collection, p);
			}
			// Highlight the text just entered
			Pix2WebCollection.getPageField(collection).setSelectionStart(0);
			// Selects the whole text, whether or not the page changed, so the next typing replaces
			// it.
			Pix2WebCollection.getPageField(collection).setSelectionEnd(str.length());
		}
	}
}
