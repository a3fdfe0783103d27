package com.briridor.virtuososdk.internal.interfaces.concurrent;

import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * ThreadPoolExecutor with an optional hook around submit and execution, and a rejection handler
 * that waits and retries.
 */
public class CnCThreadPoolExecutor extends ThreadPoolExecutor {

    /**
     * Lets callers observe and control the submission and execution of tasks on the
     * CncThreadPoolExecutor.
     */
    public interface Hook extends RunnableHook{
        /**
         * Decides whether a runnable passed to {@code submit} is submitted.
         *
         * @param Runnable the runnable being submitted
         * @return true to submit the task; false makes {@code submit} return null
         */
        boolean shouldSubmit(final Runnable Runnable);


        /**
         * Invoked on the thread which is to execute the task
         * @param thread The thread that will run Runnable {@code Runnable}
         * @param Runnable The task that will be executed.
         */
        void onBeforeExecute(Thread thread, Runnable Runnable);


        /**
         * Invoked after a Runnable in a thread has completed execution successfully or with exception.
         *
         * @param Runnable  The runnable that has completed
         * @param throwable The exception that occurred for this runnable, or null
         */
        void onAfterExecute(Runnable Runnable, Throwable throwable);


        /**
         * Invoked after a task has been submitted to the ThreadPool
         *
         * @param task the submitted task
         * @param future the future generated from the task's submission
         */
        void onSubmitted(Runnable task, Future<?> future);



        /**
         * Decides whether a task handed to {@code execute} may run; executors that consult it pass
         * a disallowed task to their rejection handler.
         *
         * @param task the task indicating whether it should be executed or not.
         * @return true to allow execution, false otherwise.
         */
        boolean allowExecution(Runnable task);

    }

    /**
     * Not volatile; once execution starts, changes made by other threads are not guaranteed to be
     * seen.
     */
    Hook hook;


    /**
     * Creates a CnCThreadPoolExecuter with the specified number of core threads and an unbounded queue.
     *
     * @param threads       the number of threads in the threadpool
     * @param threadFactory the factory for the threadpool's threads
     */
    public CnCThreadPoolExecutor(int threads, ThreadFactory threadFactory) {
        // With an unbounded LinkedBlockingQueue the pool never grows beyond the core threads, so
        // the maximum has no effect.
        super(threads, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory);
        this.setRejectedExecutionHandler(new RetryRejectionHandler());
    }


    /**
     * Creates a {@code CnCThreadPoolExecuter} with the specified core threads and the specified maximum number
     * of threads with an unbounded queue.
     *
     * @param threads the number of core threads in the threadpool
     * @param maximumThreads The maximum number of threads in the threadpool
     * @param threadFactory the factory for the threadpool's threads
     */
    public CnCThreadPoolExecutor(int threads, int maximumThreads, ThreadFactory threadFactory) {
        super(threads, maximumThreads, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory);
        this.setRejectedExecutionHandler(createRejectionHandler());
    }

    /**
     * Creates a {@code CnCThreadPoolExecuter} with the specified core threads and the specified maximum number
     * of threads with an allocated queue. Core threads time out when idle.
     *
     * @param threads the number of core threads in the threadpool
     * @param maximumThreads The maximum number of threads in the threadpool.
     * @param threadFactory the factory for the threadpool's threads
     * @param queue the queue of tasks associated with the threadpool.
     */
    public CnCThreadPoolExecutor(int threads, int maximumThreads, ThreadFactory threadFactory, BlockingQueue queue) {
        // The queue type is unchecked, so a queue holding the wrong element type only fails when
        // tasks are used.
        super(threads, maximumThreads, 60L, TimeUnit.SECONDS, queue, threadFactory);
        this.setRejectedExecutionHandler(createRejectionHandler());
        // Core threads also exit after 60 s idle. This requires a keep-alive above 0, which 60 s
        // meets.
        this.allowCoreThreadTimeOut(true);
    }

    /**
     * Creates a ThreadPoolExecutor with the given keepAliveTime and TimeUnit.
     * <P/>
     * The ThreadFactory will be the SDK's default thread factory - with naming "cncfactorydefault"
     * <P/>
     * the rejection handler is the one returned by createRejectionHandler
     * <P/>
     *
     * @param corePoolSize   - the minimum number of threads in the pool
     *                       the pool size will only ever go beyond this up until maximumPoolSize
     * @param maximumPoolSize - the maximum number of threads allowable in the pool
     * @param workQueue       - the queue for holding Runnables waiting for execution
     */
    public CnCThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAlive, TimeUnit timeUnit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAlive, timeUnit, workQueue, new CnCThreadFactory("cncfactorydefault"));
        this.setRejectedExecutionHandler(createRejectionHandler());
    }

    /**
     * @return the default RejectedExecutionHandler
     */
    protected RejectedExecutionHandler createRejectionHandler() {
        return new RetryRejectionHandler();
    }

    public void setHook(final Hook hook) {
        this.hook = hook;
    }


    @Override
    public Future<?> submit(Runnable task) {

        Future<?> future = null;
        // When the hook declines, submit returns null instead of a Future, and the caller must
        // handle that.
        boolean execute = (this.hook != null) ? this.hook.shouldSubmit(task) : true;
        if (execute) {

            if (this.hook != null && task instanceof RunnableHook.Hookable) {

                final RunnableHook.Hookable hookable = (RunnableHook.Hookable) task;
                if (hookable.requiresHook()) {
                    // The hook is attached before submission so the runnable can use it while
                    // running.
                    hookable.setRunnableHook(this.hook);
                }
            }


            future = super.submit(task);
            // Called after super.submit, so the task may already be running or finished by then.
            if (this.hook != null) this.hook.onSubmitted(task, future);
        }
        return future;
    }

    @Override
    public void purge() {
        super.purge();
    }

    @Override
    public boolean remove(Runnable task) {
        return super.remove(task);
    }

    @Override
    public long getTaskCount() {
        return super.getTaskCount();
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {

        CnCLogger.Log.dev("CnCThreadPoolExecutor Starting Execution");
        // Runs on the worker thread, before the task.
        if (hook != null) hook.onBeforeExecute(t, r);
        if (r instanceof INamedRunnable)
            CnCLogger.Log.dev("CnCThreadPoolExecutor Starting Execution for " + ((INamedRunnable) r).Name());
        super.beforeExecute(t, r);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        CnCLogger.Log.dev("CnCThreadPoolExecutor Ended Execution");
        // Only exceptions that escape the runnable reach t; for tasks wrapped by submit, t is null
        // and the error stays in the Future.
        if (hook != null) hook.onAfterExecute(r, t);
        super.afterExecute(r, t);
        if (r instanceof INamedRunnable)
            CnCLogger.Log.dev("CnCThreadPoolExecutor Finished Execution for " + ((INamedRunnable) r).Name());
        if (t != null) {
            if (r instanceof INamedRunnable)
                CnCLogger.Log.dev("CnCThreadPoolExecutor Finished Execution for " + ((INamedRunnable) r).Name());
            CnCLogger.Log.e("CnCThreadPoolExecutor Execution Finished with Error ", t);
        }
    }

    /**
     * Creates a replacement for the given task; returns null unless a subclass overrides it.
     */
    public <T> RunnableFuture<T> createReplacementTask(FutureTask<T> task, Runnable runnable) {
        return null;
    }

    /**
     * On rejection
     * waits 500 ms and attempts to re-execute the runnable
     */
    static class RetryRejectionHandler implements RejectedExecutionHandler {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // Once shutdown has begun, a rejected task is dropped silently.
            if (!executor.isShutdown() && !executor.isTerminating()) {
                CnCLogger.Log.dev("CnCThreadPoolExecutor.Rejection Rejected Execution for " + r.toString() + " waiting a moment");
                try {
                    // Sleeps on the thread that called execute, which blocks that submitter for
                    // 500 ms per rejection.
                    Thread.sleep(500L);} catch (InterruptedException e) {
                    // The interrupt status is cleared here and not restored.
                    e.printStackTrace();
                }
                CnCLogger.Log.dev("CnCThreadPoolExecutor.Rejection Retrying rejected Execution for " + r.toString() + ".");
                // Each retry that is rejected again re-enters this handler, so repeated rejection
                // keeps adding nested calls on the submitter's stack.
                executor.execute(r);
            }
        }
    }

}
