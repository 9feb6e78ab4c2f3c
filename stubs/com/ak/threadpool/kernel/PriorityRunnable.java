// Stand-in for the ad SDK's named task, which no registry serves.
package com.ak.threadpool.kernel;

/**
 * A task with the name and priority the SDK knows it by.
 */
public abstract class PriorityRunnable implements Runnable {
    private final String name;
    private final int priority;

    public PriorityRunnable(String name, int priority) {
        this.name = name;
        this.priority = priority;
    }
}
