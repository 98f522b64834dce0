/*
 * Interface through which the page-list code reaches its host: named parameters, code base URL,
 * HTML document, opening or closing a page, and applying a look and feel.
 */
package com.evtelin.page;

import com.evtelin.display.PreviewImageView;

import java.net.URL;

import org.w3c.dom.html.HTMLDocument;

/**
 * interface pour le controleur de page...
 */
public interface PageController
{
	public int getPageIndex( PreviewImageView imageView ) ;
	public String getParameter(String name) ;
	public void openPage( int page ) ;
	public void closePage( int page ) ;
	public URL getCodeBase() ;
	public HTMLDocument getHtmlDocument();
	public void applySkin( String lookAndFeel ) ;
}
