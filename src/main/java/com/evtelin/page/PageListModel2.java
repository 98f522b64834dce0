package com.evtelin.page;

import com.evtelin.network.NetworkRequestEvent;
import com.evtelin.network.NetworkRequest;
import com.evtelin.network.NetworkRequestListener;

import javax.swing.AbstractListModel;
import javax.swing.JList;

/**
 * A simple model to maintain a list of pages with thumbnails.
 */
public abstract class PageListModel2 extends AbstractListModel implements NetworkRequestListener {

    /**
     * The source collection of pages 
     */
    protected PageCollection collection = null;
    protected JList list = null;


    /**
     * Constructor.
     *
     * @param collection the source collection of pages
     */
    PageListModel2(PageCollection collection, JList list) {
        this.collection = collection;
        this.list = list;
    }

    public void selectPage(int index) {
        collection.requestThumbnail(index, this);
    }

    public void notifyANetworkRequestEvent(NetworkRequestEvent ev) {
        NetworkRequest request = (NetworkRequest) ev.getSource();
        int index = ((Integer)request.getAttachment()).intValue();
        collection.loadCachedThumbnail(index);
        list.repaint();
    }
}
