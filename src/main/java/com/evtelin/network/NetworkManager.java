/*
 * Owns the request queue and the server thread that hands queued requests to worker threads. start
 * builds the worker list and starts the server thread with startAndWait; stop stops and joins it,
 * then clears the thread group and worker list. Queue access goes through this object's lock,
 * which the server thread also takes.
 */
package com.evtelin.network;

import com.evtelin.tools.AConfiguration;
import com.evtelin.tools.Log;

import java.util.Vector;
import java.util.concurrent.Semaphore;

public class NetworkManager
{

public void start()
{

	// stop sets the thread to null, so a later start creates a new one.
	if (serverThread == null)
		serverThread = new NetworkServerThread(this);

	Log.debug("Creating NetworkWorkerThreadList !!!", "ANetworkWorkerThread");
	threadGroup = null;

	workerList = new Vector();

	serverThread.startAndWait();

}

public void stop()
{
	serverThread.stopAndJoin();
	serverThread = null;

	if (threadGroup != null)
	{
		Log.debug("Destroying NetworkWorkerThreadGroup !!!", "ANetworkWorkerThread");
		threadGroup = null;
	}
	if (workerList != null)
	{
		Log.debug("Destroying NetworkWorkerThreadList !!!", "ANetworkWorkerThread");
		workerList.clear();
		workerList = null;
	}
}

NetworkServerThread serverThread = new NetworkServerThread(this );
static Semaphore sharedMonitor = new Semaphore(1);

RequestQueue queue = new RequestQueue(this);

public synchronized void enqueue(NetworkRequest r)
{
	queue.add(r);
}

public synchronized void removeRequest(NetworkRequest r)
{
	// A prepared request has been handed to a worker, so it stays queued.
	if (r.isPrepared() == false)
	{
		queue.remove(r);
	}
}

public synchronized int requestCount()
{
	return queue.size();

}

ThreadGroup threadGroup = null;
Vector workerList = null;
/**
 * One slot per configured worker; the server thread fills them.
 */
NetworkWorkerThread[] workers = new NetworkWorkerThread[AConfiguration.nbCommunicationThreads];

public ThreadGroup getThreadGroup()
{
	return threadGroup;
}

public Vector getWorkerList()
{
	return workerList;
}

}
