package evridor.sdk;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Priority queue of tasks waiting on their specified execution time.
 */
class TaskQueue2
        implements StoreListener {

    private ObjectQueue queue;

    /**
     * Constructor for a new <code>TaskQueue2</code> instance.
     */
    public TaskQueue2() {
        queue = new SortedObjectQueue(this);
    }

    /**
     * Poll for a due task and remove it from the queue if one is found.
     *
     * @param now The current time.
     *
     * @return A task that is due to execute based on <code>now</code>.
     */
    private Task pollDue(long now) {
        Task task = (Task) queue.peek();
        // Strictly earlier than now; a task due exactly now is picked up on a later pass.
        if ((task != null) && (task.when < now)) {
            return (Task) queue.pop();
        }

        return null;
    }

    /**
     * Schedule a task for execution.
     *
     * @param task The task to be executed.
     * @param when When the task is to be executed.
     */
    synchronized void schedule(Task task, long when) {
        // A null task is ignored without error.
        if (task == null) {
            return;
        }

        if (when < 0) {
            throw new IllegalArgumentException("Time can't be less then 0");
        }

        task.when = when;
        queue.addElement(task);
        // Wakes threads blocked in waitForNextTask so they recompute their wait.
        notifyAll();
        return;
    }

    /**
     * Compares two <code>Task</code> instances based on task scheduled times.
     *
     * @param o1      The first <code>Task</code> to compare.
     * @param o2      The second <code>Task</code> to compare.
     *
     * @return int A positive integer if the first object is greater than the
     *             second, 0 if they are equal, and a negative integer if the
     *             first is less than the second.
     */
    @Override
    public int compare(Object o1, Object o2) {
        Task task1 = (Task) o1;
        Task task2 = (Task) o2;

        // Earlier when sorts first; equal times compare as 0.
        if (task1.when < task2.when) {
            return -1;
        }
        else if (task1.when > task2.when) {
            return 1;
        }
        return 0;
    }

    /**
     * Destroy the queue. Any remaining tasks in the queue will be ignored.
     */
    synchronized void destroy() {
        queue.removeAll();
        return;
    }

    /**
     * Remove a specific task from the queue.
     *
     * @param task The <code>Task</code> to be removed.
     *
     * @return boolean <code>true</code> if the task was removed,
     *         <code>false</code> otherwise.
     */
    synchronized boolean removeTask(Task task) { 
        return queue.remove((Object) task);
    }

    /**
     * Remove all tasks from the queue with the specified target.
     *
     * @param target The target <code>Object</code> from which tasks are to be
     *               removed.
     *
     * @return boolean <code>true</code> if any tasks were removed,
     *         <code>false</code> otherwise.
     */
    synchronized boolean remove(Object target) {
        boolean found = false;

        if (target != null) {
            // Matches are collected first and removed afterwards, so the queue is not altered
            // while it is enumerated.
            Vector removals = new Vector();

            for (Enumeration e = queue.elements(); e.hasMoreElements();) {
                Task task = (Task) e.nextElement();
                if ((task.target != null) && task.target.equals(target)) {
                    removals.addElement(task);
                    found = true;
                }
            }

            for (int i = 0; i < removals.size(); i++) {
                queue.remove(removals.elementAt(i));
            }
        }

        return found;
    }

    /**
     * Wait for a task to become due and return the first one to be found.
     *
     * @return A <code>Task</code> to be executed, or <code>null</code> if the
     *         queue was empty and stayed so for a second.
     */
    synchronized Task waitForNextTask() {
        // now is re-read each pass because wait can return early after notifyAll from schedule.
        while (true) {
            long now = System.currentTimeMillis();
            Task task = pollDue(now);
            if (task != null) {
                return task;
            }

            try {
                task = (Task) queue.peek();
                // On an empty queue this waits up to one second and then returns null even if a
                // task arrived meanwhile, so callers must loop.
                if (task == null) {
                    wait(1000);
                    return null;
                }
                else if (task.when > now) {
                    wait((task.when - now));
                }
            }
            catch (InterruptedException e) {
                // The interrupt is only printed; the thread's interrupt status is cleared and the
                // loop continues.
                e.printStackTrace();
            }
        }
    }
}
