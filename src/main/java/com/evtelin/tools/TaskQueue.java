package com.evtelin.tools;

import java.util.Vector;

/**
 * Pending tasks in a Vector. Every method here locks the queue instance.
 */
public class TaskQueue {
    /**
     * La liste des tâches à effectuer
     */
    Vector tasks;
    /**
     * Le gestionnaire de taches attaché à la queue
     */
    private final TaskPool owner;
    /**
     * Constructeur
     */
    public TaskQueue(TaskPool p) {
        owner = p;
        tasks = new Vector();
    }
    /**
     * Retourne la tâche numérotée index
     */
    private Task getTask(int index) {
        return (Task)tasks.get(index);
    }
    /**
     * Ajoute une tâche à la liste des tâches à exécuter. 
     *
     * Si une tâche égale est déjà en file et ne doit pas être remplacée, sa priorité est
     * relevée au besoin et c'est elle qui est retournée
     * 
     * @param task tâche à effectuer
     */
    public synchronized Task submit(Task task) {
        Task result = task;
        boolean addToQueue = true;
        // indexOf relies on Task.equals, so a match is an equal task, not necessarily the same
        // object.
        int index = tasks.indexOf(task);
        if (index >= 0) {
            Task existing = (Task)tasks.get(index);
            if (existing.isRunning()) {
                addToQueue = existing.isReady();
            } else {
                // An equal waiting task that cannot be cancelled keeps its place. It takes the
                // higher of the two priorities, e.g. 2 raised to 5, and is returned instead of the
                // new task.
                addToQueue = existing.canCancel();
                if (!addToQueue) {
                    if (existing.getPriority() < task.getPriority()) {
                        existing.setPriority(task.getPriority());
                    }
                }
            }
            result = (addToQueue) ? task : existing;
        }
        if (addToQueue) {
            // When added, any earlier equal task remains in the Vector as well.
            tasks.add(task);
            task.onQueued();
            if (AConfiguration.sondeEnabled) {
                PerfLog.logPendingDecodes(tasks.size(), Clock.getInstance().currentNanos());
            }
        }
        return result;
    }
    /**
     * Retourne la tâche interruptible et non occupée de priorité maximum
     */
    public synchronized Task nextTask() {
        // on parcourt la liste des tâches à la recherche de celles qui sont interruptibles et libres
        Task maxTask = null;
        // Only a strictly higher priority replaces maxTask, so ties go to the earliest task.
        // Setting running inside the lock keeps two workers from taking the same task.
        for (int i = 0; i < tasks.size(); i++) {
            if (getTask(i).isInterruptible() && !getTask(i).isRunning()) {
                // utilise la tache de plus forte priorité
                if ((maxTask == null) || (maxTask.getPriority() < getTask(i).getPriority())) {
                    maxTask = getTask(i);
                }
            }
        }
        // marque la tache comme "occupée"
        if (maxTask != null)
            maxTask.running = true;
        return maxTask;
    }
    /**
     * Supprime une tâche de la liste
     * 
     * @param task tâche à oublier
     */
    public synchronized void remove(Task task) {
        // Vector.remove(Object) drops only the first equal element.
        tasks.remove(task);
        long now = Clock.getInstance().currentNanos();
        if (AConfiguration.sondeEnabled) {
            PerfLog.logPendingDecodes(tasks.size(), now);
            PerfLog.logTileRefresh(now);
        }
    }
}
