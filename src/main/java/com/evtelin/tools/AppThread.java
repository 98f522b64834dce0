package com.evtelin.tools;

/**
 * Captures AppContext.getInstance() when constructed, on the creating thread, not when the thread
 * starts.
 */
public class AppThread extends Thread {

    public AppContext config = null;

    public AppThread(String name) {
        super(name);
        config = AppContext.getInstance();
    }

    public AppThread(ThreadGroup g, String name) {
        super(g, name);
        config = AppContext.getInstance();
    }

}
