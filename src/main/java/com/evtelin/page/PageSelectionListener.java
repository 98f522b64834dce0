/*
 * Turns a settled, non-empty selection in a JList into a page action: an entry whose page number
 * is positive is opened and the optional card panel hidden, any other is closed.
 */
package com.evtelin.page;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * listener de sélection de page
 */

public final class PageSelectionListener implements ListSelectionListener
{
	/**
	 * source d'image...
	 */
	PageCollection source = null ;

	/**
	 * pour le controleur de page...
	 */
	PageController controller = null ;

	/**
	 * offset index
	 */
	int offset = 0 ;

	/**
	 * panneau principal...
	 */
	JComponent viewCardPanel = null ;

	/**
	 * Constructeur
	 */
	public PageSelectionListener( PageCollection source, PageController controller, int offset, JComponent viewCardPanel )
	{
		this.source = source ;
		this.controller = controller ;
		this.offset = offset ;
		this.viewCardPanel = viewCardPanel ;
	}

	/**
	 * Contrôle la sélection de l'utilisateur
	 * @param evt
	 */
	public void valueChanged(ListSelectionEvent evt)
	{
		JList display = (JList)evt.getSource() ;
		// Skipping adjusting events and index -1 keeps a drag or cleared selection from acting.
		if( !evt.getValueIsAdjusting() && display.getSelectedIndex() >= 0 )
		{
			// Maps list row to page index, e.g. offset 0 turns row 0 into index 1, offset 1 leaves
			// it unchanged.
			int index = display.getSelectedIndex() - offset + 1 ;
			if( source.getPageNumber(index) > 0 )
			{
				controller.openPage( index ) ;
				if( viewCardPanel != null )
				{
					viewCardPanel.setVisible(false) ;
				}
			}
			else
			{
				controller.closePage(index) ;
			}
		}
	}
}
