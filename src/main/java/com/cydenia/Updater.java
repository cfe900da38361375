package com.cydenia;

/**
 * The update step of the runtime's start: PluginManager starts it on its start thread and stops it
 * in destroy2. Nothing in the runtime names a source of updates, so it only keeps whether it runs.
 */
public final class Updater
{
    private static volatile boolean running = false;

    private Updater()
    {}

    public static void start()
    {
        running = true;
    }

    public static void stop()
    {
        running = false;
    }
}
