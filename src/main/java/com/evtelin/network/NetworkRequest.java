package com.evtelin.network;

import com.evtelin.tools.AConfiguration;
import com.evtelin.tools.CommonsContext;

import javax.swing.event.EventListenerList;


public class NetworkRequest
{

public NetworkRequest(String key, boolean progressive, int priority)
{
	super();
	this.key = key;
	this.priority = priority;
	this.progressive = progressive;
}

// Higher priority wins, then non-progressive, then less cached data, then the older store stamp
public static NetworkRequest preferred(NetworkRequest r, NetworkRequest r2)
{
	if (r.priority != r2.priority)
	{
		if (r.priority > r2.priority)
			return r;
		else
			return r2;
	}

	if (r.progressive != r2.progressive)
	{
		if (!r.progressive)
		{
			return r;
		} else
			return r2;
	}


	// When neither request is cached, r wins. Equal store stamps favour r2.
	final CachedFileSystem cachedFileSystem = CommonsContext.getCachedFileSystem();
	final CacheEntry ce = cachedFileSystem.getEntry(r.key);
	if (ce == null)
		return r;

	final CacheEntry ce2 = cachedFileSystem.getEntry(r2.key);
	if (ce2 == null)
		return r2;

	long size1 = ce.dataSize;
	long size2 = ce2.dataSize;
	if (size1 != size2)
	{
		if (size1 < size2)
			return r;
		else
			return r2;
	}

	if (ce.lastStore.isBefore(ce2.lastStore))
		return r;
	else
		return r2;
}

/**
 * The key and progressive flag of r are ignored. The listener list alternates class and listener,
 * hence the step of two.
 */
void mergeFrom(NetworkRequest r)
{
	if (r.priority > this.priority)
		this.priority = r.priority;
	Object[] ls = r.listeners.getListenerList();
	for (int i = 0; i < ls.length; i += 2)
		if (ls[i] == NetworkRequestListener.class)
		{
			this.addListener((NetworkRequestListener)ls[i + 1]);
		}
}

public boolean isPrepared()
{
	return prepared;
}

/**
 * Prepared here means ready to send. A non-progressive request fetches the whole file. A progressive
 * one fetches the next cluster: total 100000, 32768 cached and cluster 16384 give offset 32768 and
 * chunk 16384, while 90000 cached gives chunk 10000. With nothing left, the request stays not
 * prepared.
 */
public void prepare()
{
	final CachedFileSystem cachedFileSystem = CommonsContext.getCachedFileSystem();
	// Balanced by release() in complete() when data gets stored.
	cachedFileSystem.retain(key);
	if (progressive && !AConfiguration.progressiveDownloadOfJp2K)
		progressive = false;

	if (!progressive)
		prepared = true;
	else
	{
		final long cachedSize = cachedFileSystem.getEntrySize(key);

		if (cachedSize == 0)
		{
			offset = 0;
			chunkSize = AConfiguration.progressiveClusterSize;
		} else
		{
			final long totalSize = cachedFileSystem.getEntryTotalSize(key);
			offset = cachedSize;
			chunkSize = Math.min(totalSize - cachedSize, AConfiguration.progressiveClusterSize);
		}
		if (chunkSize > 0)
			prepared = true;
	}
}

public void complete()
{
	// Stores the buffer only when there is no error text. Listeners are notified either way.
	if (errorText.length() == 0)
	{
		final CachedFileSystem cfs = CommonsContext.getCachedFileSystem();
		cfs.store(key, totalSize, offset, dataBuffer);
		cfs.release(key);
	}
	notifyListeners(new NetworkRequestEvent(this));
}

String key = "";
boolean progressive = false;
String errorText = "";
long offset = 0;
long chunkSize = 0;
byte[] dataBuffer = null;
long totalSize = -1;

Object attachment = null;

public Object getAttachment()
{
	return attachment;
}

public void setAttachment(Object anAttachment)
{
	attachment = anAttachment;
}

int priority = 5;

volatile boolean prepared = false;

public void addListener(NetworkRequestListener n)
{
	listeners.add(NetworkRequestListener.class, n);
}

protected EventListenerList listeners = new EventListenerList();

void notifyListeners(NetworkRequestEvent e)
{
	final Object[] ls = listeners.getListenerList();
	for (int i = 0; i < ls.length; i += 2)
	{
		// Each listener is isolated so one failure does not stop the rest.
		try
		{
			if (ls[i] == NetworkRequestListener.class)
			{
				((NetworkRequestListener) ls[i + 1]).notifyANetworkRequestEvent(e);
			}
		} catch (Throwable t)
		{
			t.printStackTrace();
		}
	}
}
}
