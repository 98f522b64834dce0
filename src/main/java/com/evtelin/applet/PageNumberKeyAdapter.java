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
			String pageString = Pix2WebCollection.getPageField(collection).getText();

			// Ask for the desired page
			int pageNumber = 0;

			// Make sure you can interpret the input into a meaningful #
			try {
				// Non-numeric input leaves pageNumber at 0, so no page is selected; zero and negative
				// numbers are ignored too.
				pageNumber = Integer.parseInt(pageString);
			} catch (Throwable t) {
				// could not figure out the # they entered
			}

			// if they entered a valid #, then select / show the related page
			if (pageNumber > 0) {
				Pix2WebCollection.selectPage(collection, pageNumber);
			}
			// Highlight the text just entered
			Pix2WebCollection.getPageField(collection).setSelectionStart(0);
			// Selects the whole text, whether or not the page changed, so the next typing replaces
			// it.
			Pix2WebCollection.getPageField(collection).setSelectionEnd(pageString.length());
		}
	}
}
