/*
 * Runs the dispatch loop between the manager's queue and its worker threads. It starts one
 * low-priority worker per configured slot and marks itself ready. Then, every 10 ms, it takes each
 * worker's finished request, removes it from the queue and completes it, and gives each idle
 * worker the next prepared request from poll. When stop is requested it asks every worker to stop
 * and, if configured, spins until none is alive.
 */
package com.evtelin.network;

import com.evtelin.tools.AConfiguration;
import com.evtelin.tools.Log;
import com.evtelin.tools.SyncThread;

class NetworkServerThread extends SyncThread
{

private final NetworkManager owner;

public NetworkServerThread(NetworkManager owner)
{
	super("NetworkServerThread");
	this.owner = owner;
}

public void run()
{
	Log.debug("ANetworkServerThread starting his workers !", "ANetworkServer");

	int workerCount = AConfiguration.nbCommunicationThreads;

	for (int i = 0; i < workerCount; i++)
	{
		NetworkWorkerThread worker = new NetworkWorkerThread();

		worker.setPriority (Thread.MIN_PRIORITY);
		owner.workers[i] = worker;
		// Each worker is started in turn before the server marks itself ready.
		worker.startAndWait();
	}

	Log.debug("ANetworkServerThread ready...", "ANetworkServer");
	markReady();

	try
	{
		while (!isStopRequested())
		{
			for (int i = 0; i < workerCount; i++)
			{

				if (owner.workers[i] != null)
				{
					if (owner.workers[i].hasFinished())
					{
						NetworkRequest r = owner.workers[i].takeFinished();
						Log.debug("Result of ANetworkRequest " + r.key + " from " +
								owner.workers[i].getName(), "ANetworkServer");
						// Queue changes take the manager's lock, the same one enqueue and
						// removeRequest use.
						synchronized (owner)
						{
							owner.queue.remove(r);
						}
						// complete runs outside that lock and on this thread, so listeners are
						// called here.
						r.complete();
					}
					// Checked after collecting, so a worker freed above gets new work in the same
					// pass.
					if (!owner.workers[i].hasRequest())
					{
						NetworkRequest p = null;
						synchronized (owner)
						{
							p = owner.queue.poll();
						}

						// poll drops a request that has nothing left to fetch and returns null for
						// it.
						if (p != null && p.isPrepared())
						{
							Log.debug("Sending ANetworkRequest " + p.key + " to " +
									owner.workers[i].getName(), "ANetworkServer");

							owner.workers[i].setRequest(p);
						}
					}
				}
			}
			sleep(10);
		}
	} catch (InterruptedException e)
	{
	} catch (Throwable t)
	{
		System.out.println("BIG BAD EXCEPTION in ANetworkServerThread...");
		Log.debug("BIG BAD EXCEPTION in ANetworkServerThread...",
				"ANetworkServerThread");
		t.printStackTrace();
	}

	System.out.println("ANetworkServerThread killing his workers !");
	Log.debug("ANetworkServerThread killing his workers !", "ANetworkServer");

	for (int i = 0; i < AConfiguration.nbCommunicationThreads; i++)
		owner.workers[i].requestStop();
	if (AConfiguration.waitEndOfNetworkWorkerThreads)
	{
		int aliveWorkers = 0;
		// Spins without sleeping until every worker thread has ended.
		do
		{
			aliveWorkers = 0;
			for (int i = 0; i < AConfiguration.nbCommunicationThreads; i++)
			{
				if (owner.workers[i].isAlive())
				{
					aliveWorkers++;
				}
			}
		} while (aliveWorkers != 0);
	}

	if (owner.getThreadGroup() != null)
		owner.getThreadGroup().destroy();

	System.out.println("ANetworkServerThread is dying...");
	Log.debug("ANetworkServerThread is dying...", "ANetworkServer");
}
}
