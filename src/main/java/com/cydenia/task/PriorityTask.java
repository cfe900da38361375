package com.cydenia.task;

/**
 * A task for ThreadPoolManager: a higher priority runs earlier.
 */
public abstract class PriorityTask implements Runnable
{
    private final int priority;

    public PriorityTask(int priority)
    {
        this.priority = priority;
    }

    public final int getPriority()
    {
        return priority;
    }
}
