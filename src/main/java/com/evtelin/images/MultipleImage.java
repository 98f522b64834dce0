/*
 * Composes an image from numbered sub-images, each fetched over the network from its own stream
 * specification. A lazily built array of SubImageState holds, for each sub-image, its pending
 * fetch request, its modification stamp and its needers. The first needer added to a sub-image
 * triggers signalSubImageNeeded and the sub-image's onNeeded; removing the last one cancels any
 * pending request and calls onNotNeeded. Each sub-image has at most one request queued at a time,
 * and when the request reports back its slot is cleared and updateImage runs. markModified stamps
 * a sub-image, and getModifiedRegionSince unites the rectangles stamped after a given time,
 * recursing into nested images.
 */
package com.evtelin.images;

import com.evtelin.network.CachedFileSystem;
import com.evtelin.network.NetworkRequest;
import com.evtelin.network.NetworkRequestEvent;
import com.evtelin.network.NetworkRequestListener;
import com.evtelin.serial.ResourceUrl;
import com.evtelin.tools.CommonsContext;
import com.evtelin.tools.Log;
import com.evtelin.tools.Timestamp;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Vector;

public abstract class MultipleImage extends ImageBase implements NetworkRequestListener
{

	/**
	 * Only startNetworkRequest reads this flag; requestSubImage always asks for non-progressive
	 * fetches.
	 */
	boolean progressiveRequests = false;
	protected boolean  purgeable = true;

	protected void setProgressiveRequests(boolean p_progressiveRequests)
	{
		progressiveRequests = p_progressiveRequests;
	}


	abstract public ImageBase getSubImage(int nbSubImage);

	public abstract String getSubImageStreamSpecification(int nbSubImage);

public void setPurgeable(boolean pur)
{
	// The flag is passed to each existing sub-image only when it actually changes.
	if (purgeable != pur)
	{
		purgeable = pur;
	
		for (int i=0;i<getNbSubImages();i++)
		{
			ImageBase subImage = getSubImage(i);
			if (subImage!=null) subImage.setPurgeable(purgeable);
		}
	}
}

	public abstract Rectangle getSubImageRectangleIntoImageRectangle(int p_nbSubImage);

	public abstract AffineTransform getSubImageToImageTransform(int p_nbSubImage);

	public String getSubImageFullStreamSpecification(int nbSubImage)
	{		
	 	ResourceUrl relativeUrl, absoluteUrl, fullUrl;
		String root;
		root = getSubImageStreamSpecification(nbSubImage);

		relativeUrl = new ResourceUrl( root );

		// An absolute specification is returned unchanged; a relative one is resolved with the
		// SPECIAL/ORIGINAL_FILESPEC parameter value.
		if(relativeUrl.isRelative())
		{
			root = (String)getParameterValue( "SPECIAL", "ORIGINAL_FILESPEC" );
			absoluteUrl = new ResourceUrl( root );
			fullUrl = relativeUrl.resolve(absoluteUrl);
			root = fullUrl.toString();
		}
		return root;
	}

	public abstract List getSubImagesPathsFor(double p_zoom, Rectangle2D p_clip);

	public abstract void preloadSubImages();

	public abstract void updateImage(int id);

	/**
	 * Sized once from getNbSubImages on first use, so every index passed in must be below that
	 * count.
	 */
	SubImageState[] subImageStates = null;

	/**
	 * Synchronized on this so that two threads cannot both build the array; the other methods lock
	 * the array itself.
	 */
	private synchronized void ensureStates()
	{
		if (subImageStates==null)
		{
			int nb=getNbSubImages();
			subImageStates=new SubImageState[nb];
			for (int i=0;i<nb;i++) subImageStates[i]=new SubImageState(this);
		}
	}

	public final void addNeeder(int idSubImage, Object needer)
	{
		ensureStates();
		synchronized(subImageStates)
		{
			// A null list means "not needed". The list is created only for the first needer, and a
			// Vector keeps duplicates, so a needer added twice must be removed twice.
			if (subImageStates[idSubImage].needers==null)
			{
				subImageStates[idSubImage].needers=new Vector();
				signalSubImageNeeded(idSubImage);
				if (getSubImage(idSubImage)!=null) getSubImage(idSubImage).onNeeded();
			}
			subImageStates[idSubImage].needers.add(needer);
		}
	}

	public final void removeNeeder(int idSubImage, Object needer)
	{
		ensureStates();
		synchronized(subImageStates)
		{
			// Requires an earlier matching addNeeder, because the list is null when the sub-image
			// has no needers.
			subImageStates[idSubImage].needers.remove(needer);
			if (subImageStates[idSubImage].needers.size()==0)
			{
				subImageStates[idSubImage].needers=null;
				signalSubImageNotNeeded(idSubImage);
				if (getSubImage(idSubImage)!=null) getSubImage(idSubImage).onNotNeeded();
			}
		}
	}

	protected void signalSubImageNeeded(int idSubImage)
	{
		// Only logs when no fetch is pending.
		if (subImageStates[idSubImage].fetchRequest==null)
			Log.debug("signalSubImageNeeded WO REQUEST : mi = "+this+" id = "+idSubImage, "AMultipleImage");
	}

	protected void signalSubImageNotNeeded(int idSubImage)
	{
		if (subImageStates[idSubImage].fetchRequest!=null)
		{
			Log.debug("signalSubImageNotNeeded CANCELING : mi = "+this+" id = "+idSubImage, "AMultipleImage");
			cancelNetworkRequest(idSubImage);
		}
	}

	public void purgeSubImages()
	{
		for (int i=0; i<getNbSubImages(); i++)
		{
			ImageBase image = getSubImage(i);
			if (image!=null) image.purge();
		}
	}

	public void purgeSubImagesCaches()
	{

		CachedFileSystem cfs = CommonsContext.getCachedFileSystem();
		if (cfs!=null)
		{
			for (int i=0; i<getNbSubImages() ; i++)
			{
				ImageBase image = getSubImage(i);
				if (image != null)
				{
					// Nested caches are cleared first, and then this sub-image's own entry is
					// removed by its full specification.
					if (image.getNbSubImages()>0) ((MultipleImage)image).purgeSubImagesCaches(); //nested multiple image
					cfs.removeEntry(getSubImageFullStreamSpecification(i));
				}
			}
		}
	}

	boolean hasNeeders(int subImage)
	{
		ensureStates();
		return subImageStates[subImage].needers!=null;
	}

	protected void requestSubImage(int nbSubImage)
	{
		ensureStates();
		// Nothing is recorded when no server is running, so a later call can still enqueue.
		if (!CommonsContext.isNetworkServerRunning()) return;
		synchronized(subImageStates)
		{
			// While a request is pending, further calls for the same sub-image do nothing.
			if (subImageStates[nbSubImage].fetchRequest==null)
			{
				String fss = getSubImageFullStreamSpecification(nbSubImage);
				// The flag is fixed at non-progressive, with priority 1000000 against the default
				// of 5 used by requestSubImageDefault.
				NetworkRequest req = new NetworkRequest(fss, false, 1000000);
				req.setAttachment(new Integer(nbSubImage));
				req.addListener(this);
				subImageStates[nbSubImage].fetchRequest=req;
				CommonsContext.getNetworkServer().enqueue(req);
			}
		}
	}

	protected void requestSubImageDefault(int nbSubImage)
	{
		startNetworkRequest(nbSubImage, 5);
	}

	protected void startNetworkRequest(int nbSubImage, int prio)
	{
		ensureStates();
		if (!CommonsContext.isNetworkServerRunning()) return;
		synchronized(subImageStates)
		{
			if (subImageStates[nbSubImage].fetchRequest==null)
			{
				String fss = getSubImageFullStreamSpecification(nbSubImage);
				// Unlike requestSubImage, the flag follows progressiveRequests and the priority is the
				// caller's.
				NetworkRequest req = new NetworkRequest(fss, progressiveRequests, prio);
				req.setAttachment(new Integer(nbSubImage));
				req.addListener(this);
				subImageStates[nbSubImage].fetchRequest=req;
				CommonsContext.getNetworkServer().enqueue(req);
			}
		}
	}

	protected void cancelNetworkRequest(int subImage)
	{
		ensureStates();
		synchronized(subImageStates)
		{
			if (subImageStates[subImage].fetchRequest!=null)
			{
				CommonsContext.getNetworkServer().removeRequest(subImageStates[subImage].fetchRequest);
				subImageStates[subImage].fetchRequest=null;
			}
		}
	}

	public void notifyANetworkRequestEvent(NetworkRequestEvent event)
	{
		// The Integer attachment set when the request was built identifies the sub-image.
		int id = (Integer) ((NetworkRequest) event.getSource()).getAttachment();
		ensureStates();
		synchronized(subImageStates)
		{
			// Clearing the slot before updateImage lets that call, or later ones, enqueue a fresh
			// request.
			subImageStates[id].fetchRequest=null;
		}
		updateImage(id);
	}


	protected void markModified(int p_subImage)
	{
		ensureStates();
		synchronized(subImageStates)
		{
			if (subImageStates[p_subImage].modifiedStamp==null) subImageStates[p_subImage].modifiedStamp=new Timestamp();
			subImageStates[p_subImage].modifiedStamp.updateStamp();
		}
	}

	private Timestamp getModifiedStamp(int p_subImage)
	{
		ensureStates();
		synchronized(subImageStates)
		{
			if (subImageStates[p_subImage].modifiedStamp==null)
			{
				// A sub-image that was never marked gets a new Timestamp that is not stored.
				return new Timestamp();
			}
			return subImageStates[p_subImage].modifiedStamp;
		}
	}

	public Area getModifiedRegionSince(Timestamp p_time)
	{
		Area result=null;
		for (int i=0;i<getNbSubImages();i++)
		{
			Timestamp t=getModifiedStamp(i);
			if (t.isAfter(p_time))
			{
				if (result==null)
				{
					// The result stays null, not an empty Area, when nothing changed.
					result=new Area(this.getSubImageRectangleIntoImageRectangle(i));
				}
				else
				{
					result.add(new Area(this.getSubImageRectangleIntoImageRectangle(i)));
				}
			}
			ImageBase image = getSubImage(i);
			if (image!=null && image.getNbSubImages()>0)
			{
				// A child with sub-images is treated as a MultipleImage, and its region, given in
				// its own coordinates, is transformed in place into this image's coordinates
				// before the union.
				MultipleImage mi= (MultipleImage) image;
				Area area = mi.getModifiedRegionSince(p_time);
				if (area!=null&&!area.isEmpty())
				{
					  AffineTransform mat = this.getSubImageToImageTransform(i);
					  area.transform(mat);
					if (result==null)
					{
						result=area;
					}
					else
					{
						result.add(area);
					}
				}
			}
		}
		return result;
	}

}
