package com.cydenia.task;

import java.util.UUID;

/**
 * A task for TaskScheduler: delay and period in seconds; repeat type 1 runs once, any other
 * repeats every period.
 */
public abstract class ScheduledTask implements Runnable
{
    private final UUID id = UUID.randomUUID();

    private final long delay;

    private final long period;

    private final int repeatType;

    public ScheduledTask(long delay, long period, int repeatType)
    {
        this.delay = delay;
        this.period = period;
        this.repeatType = repeatType;
    }

    public final UUID getId()
    {
        return id;
    }

    public final long getDelay()
    {
        return delay;
    }

    public final long getPeriod()
    {
        return period;
    }

    public final int getRepeatType()
    {
        return repeatType;
    }
}
