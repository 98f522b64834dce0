package com.evtelin.tools;

/**
 * Captures CommonsContext.getInstance() when constructed, on the creating thread, not when the thread
 * starts.
 */
public class AppThread extends Thread {

    public CommonsContext context = null;

    public AppThread(String name) {
        super(name);
        context = CommonsContext.getInstance();
    }

    public AppThread(ThreadGroup g, String name) {
        super(g, name);
        context = CommonsContext.getInstance();
    }

    /**
     * Point de passage après les grosses allocations et avant le dessin : laisse la main aux
     * autres threads.
     */
    public static void checkpoint() {
        Thread.yield();
    }

}
