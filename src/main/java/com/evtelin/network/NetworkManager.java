package com.evtelin.network;

import com.evtelin.tools.AConfiguration;
import com.evtelin.tools.Log;

import java.util.Vector;
import java.util.concurrent.Semaphore;

public class NetworkManager
{

public void start()
{

	// stop() drops the server thread, so a start() after stop() builds a fresh one.
	if (serverThread == null)
		serverThread = new NetworkServerThread(this);

	Log.debug3("Creating NetworkWorkerThreadList !!!", "ANetworkWorkerThread");
	threadGroup = null;

	requestList = new Vector();

	serverThread.startAndWait();

}

public void stop()
{
	serverThread.stopAndJoin();
	serverThread = null;
	// The server thread only asks its workers to stop; they are joined here so none outlives stop().
	for (int i = 0; i < workers.length; i++)
		if (workers[i] != null)
			try
			{
				workers[i].join();
			} catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}

	if (threadGroup != null)
	{
		Log.debug3("Destroying NetworkWorkerThreadGroup !!!", "ANetworkWorkerThread");
		threadGroup = null;
	}
	if (requestList != null)
	{
		Log.debug3("Destroying NetworkWorkerThreadList !!!", "ANetworkWorkerThread");
		requestList.clear();
		requestList = null;
	}
}

NetworkServerThread serverThread = new NetworkServerThread(this );
static Semaphore sharedMonitor = new Semaphore(1);

RequestQueue queue = new RequestQueue(this);

/**
 * Queue calls lock this manager. The server thread takes the same lock around poll and remove.
 */
public synchronized void enqueue(NetworkRequest r)
{
	queue.add(r);
}

public synchronized void removeRequest(NetworkRequest r)
{
	if (r.isDone() == false)
	{
		queue.remove(r);
	}
}

public synchronized int requestCount()
{
	return queue.size();

}

ThreadGroup threadGroup = null;
Vector requestList = null;
/**
 * Sized once at construction. The server thread fills one slot per configured worker.
 */
NetworkWorkerThread[] workers = new NetworkWorkerThread[AConfiguration.nbCommunicationThreads];

public ThreadGroup getThreadGroup()
{
	return threadGroup;
}

public Vector getRequestList()
{
	return requestList;
}

}
