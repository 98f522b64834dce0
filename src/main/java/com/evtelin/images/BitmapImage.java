/*
 * Keeps one lazily built ImageTile for a raster image; subclasses build it in decodeBitmap and
 * store it with setBitmap, which first returns any previous tile to its pool. getImageSize and
 * getBufferedImageType decode on demand, and paint decodes again when the pool has released the
 * tile.
 */
package com.evtelin.images;

import com.evtelin.tools.ImageTile;
import com.evtelin.tools.RenderContext;

import java.awt.Dimension;

public abstract class BitmapImage extends ImageBase
{

private volatile ImageTile bitmap = null;

	public boolean isReady()
	{
		return (bitmap!=null && !bitmap.isReleased());
	}
	public Dimension getImageSize() {
		if (bitmap==null) decodeBitmap(null);
		if (bitmap==null) return null;
		return new Dimension(bitmap.getWidth(),bitmap.getHeight());
	}
	public double getImageResolution() {
		return 72.;
	}
	/**
	 * Decodes first, as getImageSize does; -1 while there is still no bitmap.
	 */
	public int getBufferedImageType() {
		if (bitmap==null) decodeBitmap(null);
		if (bitmap==null) return -1;
		return bitmap.getType();
	}


	abstract void decodeBitmap(RenderContext p_context);

	public void paint(RenderContext p_context)
	{
		if (p_context.progressMonitor != null && p_context.progressMonitor.isCanceled()) return;
		if (p_context.fast) {
			return;
		}
			if (bitmap!=null)
			{
				// Pinning before the isReleased check stops the pool from freeing the tile between
				// the check and the draw; a released tile is dropped so a new one is decoded.
				bitmap.beginAccess();
				if (bitmap.isReleased()) {
					bitmap.endAccess();
					bitmap = null;
				}
			}
			if (bitmap==null) decodeBitmap(p_context);

		if (bitmap!=null)
		{
			bitmap.drawTo(p_context);
			bitmap.endAccess();
		}
	}

	protected ImageTile getBitmap()
	{
		return bitmap;
	}

	protected void setBitmap(ImageTile bmp)
	{
		releaseBitmap();
		bitmap = bmp;
	}
	
	public void releaseBitmap() {
		if (bitmap!=null) bitmap.releaseFromPool();
		bitmap = null;
	}

	public void purge()
	{
		super.purge();
		releaseBitmap();
	}


}
