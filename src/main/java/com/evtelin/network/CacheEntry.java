/*
 * Holds one cached item for CachedFileSystem: its data block, cached and total sizes, lookup and
 * store stamps, a reference count and a partial flag. truncate and discard free the data and
 * subtract the freed bytes from the owner's currentSize.
 */
package com.evtelin.network;

import com.evtelin.tools.AConfiguration;
import com.evtelin.tools.ByteBlock;
import com.evtelin.tools.Clock;
import com.evtelin.tools.PerfLog;
import com.evtelin.tools.Timestamp;

public class CacheEntry
{
public CacheEntry(CachedFileSystem cache)
{
	cache_ = cache;
	key = "";
	totalSize = -1;
	data = null;
	dataSize = -1;
	lastStore = new Timestamp();
	lastLookup = new Timestamp();
	refCount = 0;
	partial = false;
}

public boolean isPurgeable()
{
	// Purge may free data only when no caller holds the entry and the block reports itself
	// releasable.
	return (refCount == 0 && data != null && data.isReleasable());
}

private final CachedFileSystem cache_;
String key;
long totalSize;
ByteBlock data;
long dataSize;
Timestamp lastStore;
Timestamp lastLookup;




boolean partial;


public int refCount;

void dropReleasedData()
{
	// A block released elsewhere is forgotten here, so getData then returns null.
	if (data != null && data.isReleased())
		data = null;
}

public ByteBlock getData()
{
	dropReleasedData();
	return data;
}

public long getTotalSize()
{
	return totalSize;
}



// Keeps only the first cluster of the cached data
public void truncate()
{
	if (data != null)
	{
		data.lock();
		final ByteBlock bb = new ByteBlock(AConfiguration.progressiveClusterSize);
		System.arraycopy (data.getBytes(), 0, bb.getBytes(), 0, AConfiguration.progressiveClusterSize);
		data.unlock();
		data.release();
		data = bb;
		// Example: 50000 bytes cached with a cluster of 16384 lowers currentSize by 33616.
		cache_.currentSize -= (dataSize - AConfiguration.progressiveClusterSize);
		if (AConfiguration.sondeEnabled)
			PerfLog.logCacheCode(cache_.currentSize, Clock.getInstance().currentNanos(), key);

		dataSize = AConfiguration.progressiveClusterSize;
	}
}

public void discard()
{
	if (data != null)
	{
		data.release();
		cache_.currentSize -= dataSize;

		if (AConfiguration.sondeEnabled)
			PerfLog.logCacheCode(cache_.currentSize, Clock.getInstance().currentNanos(), key);
	}
	data = null;

}
}
