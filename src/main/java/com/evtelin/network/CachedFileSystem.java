/*
 * Caches byte blocks by string key and counts their bytes in currentSize. A request retains its
 * key before fetching, stores each fetched chunk at its offset, then releases the key. The
 * reference count keeps an entry from being purged while it is held. When store pushes currentSize
 * above a positive maxSize, purgeToSize frees the least recently looked up data down to half of
 * maxSize. purge and removeEntry take unheld entries out of the table.
 */
package com.evtelin.network;

import com.evtelin.tools.AConfiguration;
import com.evtelin.tools.ByteBlock;
import com.evtelin.tools.Clock;
import com.evtelin.tools.Log;
import com.evtelin.tools.PerfLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class CachedFileSystem
{

/**
 * Zero or less turns off the automatic purge in store.
 */
public static int maxSize = 0;
public CachedFileSystem()
{
}

/**
 * Frees data from unreferenced, releasable entries, in comparator order, until currentSize is at
 * most targetSize. The entries stay in the table.
 */
synchronized void purgeToSize(int targetSize)
{
	System.out.println("ACachedFileSystem::purgeToMatch " + targetSize + " ...");
	final Collection values = entries.values();
	final List al = new ArrayList();
	al.addAll(values);
	// Least recently looked up entries come first, so they are freed first.
	java.util.Collections.sort(al, new CacheEntryComparator(this));

	// First pass: partial entries are only cut back to their first cluster
	Iterator e = al.iterator();
	// Stops as soon as the size is at or below target; held or unreleasable entries are skipped.
	while (e.hasNext() && (currentSize > targetSize))
	{
		CacheEntry ce = (CacheEntry) e.next();
		if (ce != null)
		{
			if (ce.isPurgeable())
			{
				if (ce.partial)
				{
					ce.truncate();
				} else
				{
					ce.discard();
				}
			}
		}
	}
	// Second pass: discard whole entries until the target size is reached
	if (currentSize > targetSize)
	{
		// Partial entries cut back in the first pass still hold data and can be discarded here.
		e = al.iterator();
		while (e.hasNext() && (currentSize > targetSize))
		{
			CacheEntry ce = (CacheEntry) e.next();
			if (ce != null)
			{
				if (ce.isPurgeable())
				{
					ce.discard();
				}
			}
		}
	}
}

public boolean isCached(String k)
{
	return this.getEntry(k) != null &&
			this.getEntry(k).getData() != null &&
			!this.getEntry(k).getData().isReleased();
}

public CacheEntry getEntry(String k)
{
	CacheEntry ce = (CacheEntry) entries.get(k);
	// Every lookup refreshes the lastLookup stamp, which sets the purge order. isCached refreshes it
	// up to three times.
	if (ce != null)
		ce.lastLookup.updateStamp();
	return ce;
}

public InputStream openStream(String k)
{
	// Reads the table directly, so unlike getEntry it does not refresh lastLookup.
	CacheEntry ce = (CacheEntry) entries.get(k);
	if (ce == null || ce.getData() == null)
		return null;
	return new ByteArrayInputStream(ce.data.getBytes());
}

public ByteBlock getBuffer(String k)
{
	CacheEntry ce = getEntry(k);
	if (ce == null)
		return null;
	// Returns the block as stored, without the released-data check that getData does.
	return ce.data;
}

public long getEntrySize(String k)
{
	CacheEntry ce = getEntry(k);
	// Reports 0 when nothing usable is cached, which prepare treats as a start from offset 0.
	if (ce != null && ce.getData() != null && !ce.getData().isReleased())
		return ce.dataSize;
	else
		return 0;
}

public long getEntryTotalSize(String k)
{
	CacheEntry ce = getEntry(k);
	// totalSize stays -1 until a store gives it a value.
	if (ce == null)
		return 0;
	else
		return ce.totalSize;
}

/**
 * Maps each key to its CacheEntry; an entry stays here after purgeToSize frees its data.
 */
Hashtable entries = new Hashtable();

/**
 * Bytes counted as cached: store adds to it, truncate and discard subtract from it.
 */
int currentSize = 0;

/**
 * Creates the entry on first retain so a later store finds it; each retain needs one matching
 * release before the entry can be purged.
 */
public synchronized void retain(String k)
{
	CacheEntry ce = getEntry(k);
	if (ce == null)
	{
		ce = new CacheEntry(this);
		ce.key = k;
		entries.put(k, ce);
	}
	ce.refCount++;
}

public synchronized void release(String k)
{
	CacheEntry ce = getEntry(k);
	ce.refCount--;

}

public synchronized void store(String k, long totalSize, long offset, byte[] data)
{
	CacheEntry ce = getEntry(k);
	if (ce == null)
	{
		ce = new CacheEntry(this);
		ce.key = k;
		entries.put(k, ce);
	}
	// Only a chunk at offset 0 decides partial: total 100000 with 16384 bytes stored sets it true.
	if (offset == 0)
	{
		ce.partial = (totalSize != data.length);
	}
	// Taken from the first store while the entry has no positive total; later values are ignored.
	if (ce.totalSize <= 0)
		ce.totalSize = totalSize;

	// Held during the write so a concurrent purgeToSize skips this entry, because isPurgeable needs
	// refCount 0.
	ce.refCount++;
	if (ce.data == null)
	{
		ce.data = new ByteBlock(data);
		ce.dataSize = data.length;
		currentSize += ce.dataSize;

		if (AConfiguration.sondeEnabled)
			PerfLog.logCacheCode(currentSize, Clock.getInstance().currentNanos(), k);
	} else
	{
		try
		{
			ByteBlock oldData = ce.data;
			// Data continuing the cached part is appended, data from offset 0 replaces it
			if (offset == oldData.getMemorySize())
			{
				// Example: 16384 cached plus 16384 more at offset 16384 give a 32768-byte block
				// and add 16384 to currentSize.
				ce.data = new ByteBlock(oldData.getMemorySize() + data.length);
				ce.dataSize = ce.data.getMemorySize();
				currentSize += data.length;

				if (AConfiguration.sondeEnabled)
					PerfLog.logCacheCode(currentSize, Clock.getInstance().currentNanos(), k);

				System.arraycopy(oldData.getBytes(), 0, ce.data.getBytes(), 0, oldData.getMemorySize());
				System.arraycopy(data, 0, ce.data.getBytes(), oldData.getMemorySize(), data.length);
				oldData.release();
			} else
			{
				// Any other offset leaves the cached data as it is.
				if (offset == 0)
				{
					oldData.release();
					currentSize -= oldData.getMemorySize();
					ce.data = new ByteBlock(data);
					ce.dataSize = data.length;
					currentSize += ce.dataSize;

					if (AConfiguration.sondeEnabled)
						PerfLog.logCacheCode(currentSize, Clock.getInstance().currentNanos(), k);

				}
			}
		} catch (Throwable t)
		{
			System.out.println("BIG BAD EXCEPTION : ACachedFileSystem, continuing...");
			Log.debug("BIG BAD EXCEPTION : ACachedFileSystem is continuing...",
					"ACachedFileSystem");
			t.printStackTrace();
		}
	}

	ce.lastStore.updateStamp();

	ce.refCount--;

	// Example: maxSize 1000000 and currentSize 1010000 purge down to 500000.
	if ((maxSize > 0) && (currentSize > maxSize))
	{

		purgeToSize(maxSize / 2);
	}

}

public synchronized void purge(String rootFilter)
{
	System.out.println("Purging root = " + rootFilter + " size = " + currentSize);
	Enumeration e = entries.keys();
	int purgedBytes = 0;
	while (e.hasMoreElements())
	{
		String k = (String) e.nextElement();
		// A null filter matches every key.
		if ((rootFilter == null) || (k.startsWith(rootFilter)))
		{
			CacheEntry ce = (CacheEntry) entries.get(k);
			// Held entries keep their data and stay in the table.
			if (ce != null && ce.refCount == 0)
			{
				purgedBytes += ce.dataSize;
				ce.discard();
				entries.remove(k);
			}
		}
	}
	System.out.println("Purged total " + purgedBytes + " bytes / new size = " + currentSize);

}

public synchronized void removeEntry(String entryKey)
{

	final CacheEntry e = (CacheEntry) entries.get(entryKey);
	// A held entry is left untouched.
	if ((e != null) && (e.refCount == 0))
	{
		e.discard();
		entries.remove(entryKey);
	}

}
}
