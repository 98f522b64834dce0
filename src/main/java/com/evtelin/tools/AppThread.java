package com.evtelin.tools;

/**
 * Captures CommonsContext.getInstance() when constructed, on the creating thread, not when the thread
 * starts.
 */
public class AppThread extends Thread {

    public CommonsContext config = null;

    public AppThread(String name) {
        super(name);
        config = CommonsContext.getInstance();
    }

    public AppThread(ThreadGroup g, String name) {
        super(g, name);
        config = CommonsContext.getInstance();
    }

    /**
     * Point de passage après les grosses allocations et avant le dessin : laisse la main aux
     * autres threads.
     */
    public static void checkpoint() {
        Thread.yield();
    }

}
