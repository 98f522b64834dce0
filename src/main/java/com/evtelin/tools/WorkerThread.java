package com.evtelin.tools;

/**
 * Worker that repeatedly takes the highest-priority free task from manager's queue and runs it.
 * Completion, cancellation and the final drain all go through owner, which may be a different pool
 * from manager.
 */
class WorkerThread extends SyncThread {
    final private TaskPool owner;
    /**
     * La file de tâches gérée par cet agent
     */
    TaskPool manager = null;

    /**
     * Constructeur
     * 
     * @param manager file d'attente de tâches
     */
    public WorkerThread(TaskPool pool, TaskPool manager, int id) {
        super("BackgroundTaskExecutorThread_" + manager.name + "_" + id);
        owner = pool;
        this.manager = manager;
    }

    /**
     * Exécute les tâches en permanence, tant que celui-ci est autorisé à le faire.
     */
    public void run() {
        System.out.println(getName() + " ready...");
        try {
            // tant que la condition d'arrêt n'est pas detectée, on exécute les tâches disponibles
            while (!isStopRequested()) {
                // on récupère la tâche de plus haute priorité, c'est à dire de priorité
                // supérieur à celle d'autres et non occupées
                Task task = manager.queue.nextTask();
                // nextTask has already marked this task running under the queue lock, so no other
                // worker gets it.
                if (task != null) {
                    // si la tâche n'est pas null
                    // on exécute son iniatilisation d'abord
                    Clock.getInstance().currentMillis();
                    boolean errorDuringExecution = false;
                    TaskPool.relayStarted(owner, task);
                    // on exécute l'action de démarrage si elle n'a pas encore été faite
                    if (!task.isStarted()) {
                        try {
                            task.onStart();
                            task.markStarted();
                        } catch (Throwable th) {
                            System.out.println(getName() + " crashed at startOfExecution | initializationIsComplete");
                            // A failed onStart does not stop run(), but it forces the task to be
                            // finished and cancelled afterwards.
                            errorDuringExecution = true;
                        }
                    }
                    try {
                        task.run();
                    } catch (Throwable ex) {
                        System.out.println(getName() + " crashed at run");
                        ex.printStackTrace();
                        errorDuringExecution = true;
                    }
                    // When isFinished() is false and nothing threw, the task stays in the queue and
                    // no finish callbacks run.
                    if (task.isFinished() || errorDuringExecution) {
                        try {
                            task.onFinish();
                        } catch (Throwable ex) {
                            System.out.println(getName() + " crashed at endOfExecution");
                            ex.printStackTrace();
                        }
                        TaskPool.relayFinished(owner, task);
                        owner.cancel(task);
                    }
                    Clock.getInstance().currentMillis();
                } else {
                    // Polls every 10 ms while idle. An interrupt during the sleep ends the loop.
                    sleep(10);
                }
            }
        } catch (InterruptedException ex) {
        }
        System.out.println(getName() + " is dying...");
        // The drain uses owner's queue, not manager's. nextTask hands each waiting task to one
        // worker only, and leaves the tasks other workers are still running to them.
        Task task;
        while((task = owner.queue.nextTask()) != null) {
            owner.cancel(task);
            try {
                task.onFinish();
            } catch (Throwable ex) {
                System.out.println(getName() + " crashed at endOfExecution");
            }
        }
        System.out.println(getName() + " is dead...");
    }
}
