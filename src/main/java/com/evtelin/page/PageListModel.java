package com.evtelin.page;

import com.evtelin.network.NetworkRequestEvent;
import com.evtelin.network.NetworkRequest;
import com.evtelin.network.NetworkRequestListener;

import javax.swing.AbstractListModel;
import javax.swing.JList;

/**
 * modèle gérant l'ensemble des pages d'un document multi-pages 
 * <br>ajout les informations sur les pages ...
 * <br>A simple model to maintain a list of pages with thumbnails.
 */

public final class PageListModel extends AbstractListModel implements NetworkRequestListener
{
	private static final long serialVersionUID = 1L;

	/**
	 * The source collection of pages 
	 */
	protected PageCollection collection = null;
	protected JList list = null;

	//---------------------------------------------------------------------------
	/**
	 * Constructeur
	 * @param collection d'image à afficher
	 * @param display vignette à scroller
	 */
	public PageListModel( PageCollection collection, JList display )
	{
		this.collection = collection;
		this.list = display;
	}

	//---------------------------------------------------------------------------
	/**
	 * Accesseur d'un élément du modèle
	 * @param index position dans la liste
	 * @see javax.swing.ListModel#getElementAt(int)
	 */
	public Object getElementAt(int index)
	{
		Object element = null ;
		// Out-of-range indexes give null. A page whose image is not loaded yet gives its index as
		// a String, which PageCellRenderer draws with the blank icon.
		if( index >= 0 && index < collection.getPageCount() )
		{
			if( collection.getThumbnail(index) != null)
			{
				element = collection.getThumbnail(index) ;
			}
			else
			{
				element = String.valueOf(index) ;
			}
		}
		return element ;
	}

	//---------------------------------------------------------------------------
	/**
	 * Accesseur de la taille du modèle
	 * @see javax.swing.ListModel#getSize()
	 */
	public int getSize()
	{
		// The size is read from the collection on every call; nothing is cached here.
		return collection.getPageCount() ;
	}

	public void requestThumbnail(int index) {
		collection.requestThumbnail(index, this);
	}

	public void notifyANetworkRequestEvent(NetworkRequestEvent ev) {
		NetworkRequest request = (NetworkRequest) ev.getSource();
		int index = ((Integer)request.getAttachment()).intValue();
		collection.loadCachedThumbnail(index);
		list.repaint();
	}
}
