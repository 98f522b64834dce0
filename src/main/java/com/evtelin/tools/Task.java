package com.evtelin.tools;

/**
 * Unit of background work run by a TaskPool. A worker calls onStart() once (then markStarted()),
 * run(), and, when isFinished() reports the work finished, onFinish(). Subclasses override the hooks.
 */
public class Task {
    /**
     * Nom de la tâche
     */
    protected final String name;
    /**
     * Set by TaskQueue.nextTask under the queue lock, cleared when the task leaves the pool.
     */
    volatile boolean running = false;
    private volatile boolean started = false;
    private volatile int priority = 0;

    public Task(String name) {
        this.name = name;
    }

    /**
     * Le travail de la tâche ; rien par défaut.
     */
    public void run() {
    }

    /**
     * True when the work is finished. A task whose run() completes its work in one call keeps this
     * default.
     */
    public boolean isFinished() {
        return true;
    }

    public void onStart() {
    }

    public void onFinish() {
    }

    /**
     * Called right after the task has been queued.
     */
    public void onQueued() {
    }

    /**
     * True once onStart() has run.
     */
    public boolean isStarted() {
        return started;
    }

    public void markStarted() {
        started = true;
    }

    public boolean isRunning() {
        return running;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int p) {
        priority = p;
    }

    /**
     * Only interruptible tasks are handed out by the queue.
     */
    public boolean isInterruptible() {
        return true;
    }

    /**
     * A waiting task that cannot be cancelled keeps its place when an equal task is submitted;
     * one that can is queued again beside it.
     */
    public boolean canCancel() {
        return false;
    }

    /**
     * A running task is ready once its work is finished, so an equal task submitted then is queued
     * to run again.
     */
    public boolean isReady() {
        return isFinished();
    }
}
