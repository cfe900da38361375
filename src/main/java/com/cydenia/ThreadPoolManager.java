/*
 * Runs PriorityTask work on a bounded thread pool in priority order. submit places each task into
 * a list sorted from highest to lowest priority, and runNext hands the head of that list to the
 * pool when fewer than maxThreads threads are active. Each finished task waits 200 ms and calls
 * runNext again, so the list drains through this chain as well as through new submissions. When
 * the pool cannot take a task, the reject handler passes it to a single serial executor without
 * regard to priority. One lock guards the list across submit and runNext.
 */
package com.cydenia;

import com.cydenia.task.PriorityTask;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 单例
 * 
 */
final public class ThreadPoolManager
{
    /**
     * 最大线程数
     */
    private int maxThreads = 12;

    /**
     * 最大优先队列大小
     */
    private int maxQueueSize = 256;

    /**
     * 队列满之后的补偿，使用一个线程队列，不做优先级处理
     */
    private RejectedExecutionHandler rejectHandler = new RejectedExecutionHandler()
    {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor)
        {
            /**
             * 队列满了之后，交给串行线程池执行，不排序
             */
            if (!executor.isShutdown())
            {
                // Only while the main pool is open; after shutdown the rejected task is dropped.
                serialExecutor.execute(r);
            }
        }
    };

    /**
     * 优先级队列，如果BLockingQueue就可以自己排序了，但是没有在size的时候就插入排序，只能数组了
     */
    private ArrayList<PrioritizedTask> pendingTasks = new ArrayList<PrioritizedTask>(maxQueueSize);

    /**
     * 任务队列,最多只会有1个任务在队列里，其它让线程池自己去管理指 实际在应用中发现ArrayBlockingQueue的算法并不合理，当线程池满之后，有任务过来会失败，但是通过这种排队的方式保证优先级
     */
    private BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(1);

    /**
     * 没有优先级的情况下的同步队列队列
     */
    private BlockingQueue<Runnable> fallbackQueue = new LinkedBlockingQueue<Runnable>();

    /**
     * 线程池
     */
    private ThreadPoolExecutor threadPool = new ThreadPoolExecutor(0, maxThreads, 60, TimeUnit.SECONDS, workQueue,
        rejectHandler);

    /**
     * 队列满之后的补偿，没有优先级处理
     */
    private ThreadPoolExecutor serialExecutor = new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS, fallbackQueue,
        new ThreadPoolExecutor.CallerRunsPolicy());

    /**
     * lock
     */
    private Object lock = new Object();

    private static ThreadPoolManager instance;

    public static ThreadPoolManager getInstance()
    {
        if (instance == null)
            instance = new ThreadPoolManager();
        return instance;
    }

    /**
     * private
     */
    private ThreadPoolManager()
    {}

    /**
     * 不允许为负数，范围3到1024
     */
    public final boolean setMaxQueueSize(int max)
    {
        // Values outside 3 to 1024 are refused with false; a new limit only affects later capacity
        // checks in submit and never removes tasks already waiting.
        if (max > 1024 || max < 3)
        {
            return false;
        }
        if (maxQueueSize != max)
            maxQueueSize = max;
        return true;
    }

    /**
     * 线程数范围3到20
     */
    public final boolean setMaxThreads(int number)
    {
        // Refused outside 3 to 20; an accepted change also resizes the pool's maximum, which the
        // core size of zero always permits.
        if (number > 20 || number < 3)
            return false;
        if (maxThreads != number)
        {
            maxThreads = number;
            threadPool.setMaximumPoolSize(maxThreads);
        }
        return true;
    }

    /**
     * 是否成功，如果任务数量满了应该返回否
     * 
     * @param task
     */
    public final boolean submit(PriorityTask task)
    {
        boolean isAdded = false;
        synchronized (lock)
        {
            int len = pendingTasks.size();
            // 先添加
            if (len < maxQueueSize)
            {
                int insertIndex = -1;
                // Finds the first task with strictly lower priority, so equal priorities keep
                // arrival order: with [5, 3, 3], a new 3 is appended and a new 4 goes to index 1,
                // giving [5, 4, 3, 3].
                for (int i = 0; i < len; i++)
                {
                    if (pendingTasks.get(i).getTask().getPriority() < task.getPriority())
                    {
                        insertIndex = i;
                        break;
                    }
                }
                PrioritizedTask prioritizedTask = new PrioritizedTask(task);
                if (insertIndex == -1)
                    pendingTasks.add(prioritizedTask);
                else
                    pendingTasks.add(insertIndex, prioritizedTask);
                isAdded = true;
            }
        }
        // runNext takes the lock again and starts at most one task; a full list returns false
        // without queuing anything.
        if (isAdded)
            runNext();
        return isAdded;
    }

    private void runNext()
    {
        synchronized (lock)
        {
            // getActiveCount is an estimate, so this check is approximate; the pool's one-slot
            // queue and the reject handler take any surplus.
            if (pendingTasks.size() > 0 // 有任务
                && threadPool.getActiveCount() < maxThreads // 有空余的线程
                && !threadPool.isShutdown())
            {
                // 从等待任务里面选择最高优先级的执行
                // FIFO queue
                PrioritizedTask pTask = pendingTasks.remove(0);
                if (pTask != null)
                    threadPool.execute(pTask);
            }
        }
    }

    private final class PrioritizedTask implements Runnable
    {

        private PriorityTask task;

        public PrioritizedTask(PriorityTask task)
        {
            super();
            this.task = task;
        }

        public final PriorityTask getTask()
        {
            return task;
        }

        @Override
        public void run()
        {
            task.run();
            // 执行下一个
            // thread sleep
            try
            {
                // The pause comes before pulling the next task, and an interrupt only shortens it;
                // if task.run throws, runNext is skipped for this chain.
                Thread.sleep(200);
            }
            catch (InterruptedException e)
            {
            }
            runNext();
        }
    }

}
