/*
 * Runs queued Runnables one at a time on a single scheduled thread, so MirotroPayGoogle's billing
 * steps and callbacks execute in the order they were added. One shared instance is created lazily,
 * and tasks added before start() wait until it is called.
 */
package com.mirotro.sdk.pay.google;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Google 支付调用方法队列
 */
public class MirotroPayGoogleQueue {

    private static MirotroPayGoogleQueue instance;

    private BlockingQueue<Runnable> queue;

    private ScheduledExecutorService executor;

    private boolean isStart = false;

    private MirotroPayGoogleQueue() {
        queue = new LinkedBlockingQueue<>();
        executor = new ScheduledThreadPoolExecutor(1);
    }

    public synchronized static MirotroPayGoogleQueue getInstance() {
        if (instance == null) {
            instance = new MirotroPayGoogleQueue();
        }

        return instance;
    }

    /**
     * 添加任务
     *
     * @param runnable 执行任务
     */
    public void addTask(Runnable runnable) {
        queue.add(runnable);
    }

    /**
     * 启动服务
     */
    public void start() {
        if (isStart) {
            return;
        }

        // One task is taken per 200 ms tick, so five waiting tasks need about a second; a task
        // that throws stops all later ticks of a fixed-rate schedule.
        executor.scheduleAtFixedRate(() -> {
            Runnable runnable = queue.poll();
            if (runnable != null)
                runnable.run();
        }, 0, 200, TimeUnit.MILLISECONDS);

        isStart = true;
    }

    /**
     * 终止服务
     */
    public void stop() {
        executor.shutdown();
        isStart = false;
    }
}
