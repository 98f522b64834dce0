package com.evtelin.network;

import java.util.Comparator;

class CacheEntryComparator implements Comparator
{

private final CachedFileSystem cache_;

CacheEntryComparator (CachedFileSystem cache)
{
	cache_ = cache;
}

/**
 * Entries whose lastLookup stamp isBefore the other's sort first. Non-entries and equal stamps
 * compare as equal.
 */
public int compare(Object ob1, Object ob2)
{
	if (ob1 instanceof CacheEntry && ob2 instanceof CacheEntry)
	{
		CacheEntry t1 = (CacheEntry) ob1;
		CacheEntry t2 = (CacheEntry) ob2;
		if (t1.lastLookup.isAfter(t2.lastLookup))
			return 1;
		else if (t1.lastLookup.isBefore(t2.lastLookup))
			return -1;
	}
	return 0;

}
}
