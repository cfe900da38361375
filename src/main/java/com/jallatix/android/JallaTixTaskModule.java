/*
 * A singleton scheduler runs JallaTixTask objects on a four-thread pool and keeps each task's
 * ScheduledFuture keyed by taskUUID so it can be rescheduled or cancelled later. Task times are
 * read as seconds. A task must be registered first, because reset and unregister return early for
 * UUIDs not in the map.
 */
package com.jallatix.android;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class JallaTixTaskModule {

    // 单实例生成
    private static JallaTixTaskModule ourInstance = new JallaTixTaskModule();

    public static JallaTixTaskModule getInstance() {
        return ourInstance;
    }

    private JallaTixTaskModule() {

    }

    private final ScheduledThreadPoolExecutor stpe = new ScheduledThreadPoolExecutor(
            4);

    private final ConcurrentHashMap<UUID, ScheduledFuture<?>> scheduledFutureMap = new ConcurrentHashMap<UUID, ScheduledFuture<?>>();

    /**
     * Registering the same task twice replaces the stored future, so only the newest schedule can
     * be reset or cancelled through this module.
     */
    public void registerJallaTixTask(JallaTixTask task) {
        if (task.isRate) {
            ScheduledFuture<?> scheduledFuture = stpe.scheduleAtFixedRate(task,
                    task.delayTime, task.periodTime, TimeUnit.SECONDS);
            scheduledFutureMap.put(task.taskUUID, scheduledFuture);
        } else {
            ScheduledFuture<?> scheduledFuture = stpe.schedule(task,
                    task.delayTime, TimeUnit.SECONDS);
            scheduledFutureMap.put(task.taskUUID, scheduledFuture);
        }
    }

    public void resetJallaTixTask(JallaTixTask task) {
        if (!scheduledFutureMap.containsKey(task.taskUUID)) {
            return;
        }
        // 周期任务不重置
        if (!task.isRate) {
            ScheduledFuture<?> scheduledFuture = scheduledFutureMap
                    .get(task.taskUUID);
            if (!scheduledFuture.isDone() || !scheduledFuture.isCancelled()) {
                scheduledFuture.cancel(true);
            }

            // The one-shot task is scheduled again with its full delayTime, so repeated resets
            // keep pushing its run further out, like a debounce timer.
            scheduledFuture = stpe.schedule(task, task.delayTime,
                    TimeUnit.SECONDS);
            scheduledFutureMap.replace(task.taskUUID, scheduledFuture);
        }
    }

    public void unregisterJallaTixTask(JallaTixTask task) {
        if (!scheduledFutureMap.containsKey(task.taskUUID)) {
            return;
        }

        ScheduledFuture<?> scheduledFuture = scheduledFutureMap
                .get(task.taskUUID);
        // cancel(true) also interrupts the task if it is running at that moment.
        scheduledFuture.cancel(true);
        scheduledFutureMap.remove(task.taskUUID);
        scheduledFuture = null;
    }
}
