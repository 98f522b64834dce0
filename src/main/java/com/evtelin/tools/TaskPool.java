package com.evtelin.tools;

/**
 * Background scheduler: a TaskQueue served by a fixed number of WorkerThreads, started at
 * construction.
 */
public class TaskPool {
    /**
     * Nom du pool, repris dans le nom de ses agents
     */
    final String name;
    /**
     * La file des tâches du pool
     */
    final TaskQueue queue;
    private final WorkerThread[] workers;

    public TaskPool(String name, int threads) {
        this.name = name;
        queue = new TaskQueue(this);
        workers = new WorkerThread[threads];
        for (int i = 0; i < threads; i++) {
            workers[i] = new WorkerThread(this, this, i);
            workers[i].start();
        }
    }

    /**
     * Returns the task actually queued, which may be an equal task already waiting.
     */
    public Task submit(Task task) {
        return queue.submit(task);
    }

    /**
     * Removes the task from the queue. A worker already running it finishes its current pass.
     */
    public void cancel(Task task) {
        synchronized (queue) {
            queue.remove(task);
            task.running = false;
        }
    }

    /**
     * Asks every worker to stop, wakes them, then waits for each to end. The workers drain the
     * tasks left on their way out.
     */
    public void stop() {
        for (int i = 0; i < workers.length; i++) {
            workers[i].requestStop();
            workers[i].interrupt();
        }
        for (int i = 0; i < workers.length; i++) {
            try {
                workers[i].join();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
    }

    static void relayStarted(TaskPool pool, Task task) {
        Log.debug(pool.name + " starts " + task.name, "ABackGroundTaskScheduler");
    }

    static void relayFinished(TaskPool pool, Task task) {
        Log.debug(pool.name + " finished " + task.name, "ABackGroundTaskScheduler");
    }
}
