package com.evtelin.tools;

/**
 * Thread that can be started synchronously (startAndWait returns once run() has called markReady)
 * and stopped on request (run() polls isStopRequested).
 */
public class SyncThread extends AppThread {
    private volatile boolean stopRequested = false;
    private boolean ready = false;

    public SyncThread(String name) {
        super(name);
    }

    public SyncThread(ThreadGroup g, String name) {
        super(g, name);
    }

    /**
     * Starts the thread, then blocks until it calls markReady() or dies.
     */
    public synchronized void startAndWait() {
        start();
        try {
            while (!ready && isAlive())
                wait(100);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    public synchronized void markReady() {
        if (!ready) {
            ready = true;
            notifyAll();
        }
    }

    public void requestStop() {
        stopRequested = true;
    }

    public boolean isStopRequested() {
        return stopRequested;
    }

    /**
     * Asks the thread to stop, wakes it from any sleep or wait, and waits for it to end.
     */
    public void stopAndJoin() {
        requestStop();
        interrupt();
        try {
            join();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
}
