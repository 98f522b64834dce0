package com.evtelin.network;

import com.evtelin.tools.AConfiguration;
import com.evtelin.tools.Clock;
import com.evtelin.tools.CommonsContext;
import com.evtelin.tools.Log;
import com.evtelin.tools.PerfLog;

import java.util.Vector;


public class RequestQueue
{

private final NetworkManager owner;

public RequestQueue(NetworkManager owner)
{
	this.owner = owner;
	requests = new Vector();

}

private NetworkRequest requestAt(int i)
{
	return (NetworkRequest) requests.get(i);
}

/**
 * Keeps one request per key. A duplicate is merged into the queued request, which gains its
 * listeners and any higher priority.
 */
public synchronized void add(NetworkRequest r)
{

	int i = 0;
	for (i = 0; i < requests.size(); i++)
	{
		final NetworkRequest queued = requestAt(i);
		if (queued.key.equals(r.key))
		{
			Log.debug("fusion for " + r.key, "AQueue");
			queued.mergeFrom(r);
			return;
		}
	}
	Log.debug("enqueue for " + r.key, "AQueue");
	requests.add(r);
	if (AConfiguration.sondeEnabled)
		PerfLog.logNetworkRequests(requests.size(), Clock.getInstance().currentNanos(),
				r.key);

	// The queue length goes to the bandwidth regulator whenever it changes.
	if (AConfiguration.regulateProgressiveClusterSize && CommonsContext.getBandwidthRegulator() != null)
		CommonsContext.getBandwidthRegulator().recordSize(requests.size());

}

/**
 * Picks the preferred request not yet handed out and prepares it. If prepare() leaves it not prepared,
 * nothing is left to fetch and it is dropped. Requests that were handed out stay queued until
 * their result is taken.
 */
public synchronized NetworkRequest poll()
{

	if (requests.size() == 0)
		return null;

	NetworkRequest p = null;

	for (int i = requests.size() - 1; i >= 0; i--)
	{
		final NetworkRequest nr = requestAt(i);
		if (!nr.isPrepared())
		{
			if (p == null)
				p = nr;
			else
				p = NetworkRequest.preferred(p, nr);

		}
	}

	if (p == null)
		return null;

	p.prepare();
	if (p.isPrepared())
	{
		return p;
	}

	remove(p);
	return null;
}

public synchronized void remove(NetworkRequest nr)
{
	Log.debug("remove for " + nr.key, "AQueue");
	requests.remove(nr);
	if (AConfiguration.sondeEnabled)
		PerfLog.logNetworkRequests(requests.size(), Clock.getInstance().currentNanos(), nr.key);
	if (AConfiguration.regulateProgressiveClusterSize && CommonsContext.getBandwidthRegulator() != null)
		CommonsContext.getBandwidthRegulator().recordSize(requests.size());
}

public synchronized int size()
{
	return requests.size();
}

Vector requests;

}
