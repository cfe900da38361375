/*
 * Schedulable unit for JallaTixTaskModule: delays and periods are in seconds, isRate picks
 * fixed-rate repetition, and taskUUID keys the scheduled future.
 */
package com.jallatix.android;

import java.util.UUID;

public abstract class JallaTixTask implements Runnable {

    protected JallaTixTask() {
    }

    public void run() {
    }

    public UUID taskUUID = UUID.randomUUID();

    public long delayTime;
    public long periodTime;
    public boolean isRate;
}
