package com.briridor.virtuososdk.internal.interfaces.concurrent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;

/**
 * Thread pool whose tasks are ordered by a priority value, by default in an OrderedBlockingDeque.
 */
public class CnCPrioritizedExecutor extends CnCThreadPoolExecutor {

    public static class PriorityComparer {

        /**
         * Higher priority sorts first: a negative result means lhs ranks ahead of rhs. Ties fall
         * to unEqualizer, where the larger value goes first. The result is clamped to -1, 0 or 1.
         */
        public static int compare(IPrioritizedRunnable lhs, IPrioritizedRunnable rhs) {
            // Plain int subtraction overflows for far-apart values; for example, priority
            // MAX_VALUE against -1 wraps and the order inverts.
            int ret = rhs.priority() - lhs.priority();
            ret = (ret == 0) ? rhs.unEqualizer() - lhs.unEqualizer() : ret;
            ret = (ret > 0) ? 1 : (ret < 0) ? -1 : 0;
            return ret;
        }
    }

    /**
     * Captures the submitted task's priority once, when the task is created; later changes to the
     * source value are not seen.
     */
    static class PriorityFutureTask<T> extends FutureTask<T> implements IPrioritizedRunnable {

        private final int priorityValue;

        public PriorityFutureTask(int priority, Callable<T> callable) {

            super(callable);
            priorityValue = priority;
        }

        public PriorityFutureTask(int priority, Runnable runnable, T result) {
            super(runnable, result);
            priorityValue = priority;
        }

        @Override
        public int priority() {
            return priorityValue;
        }

        @Override
        public int unEqualizer() {
            // Always 0, so equal priorities compare as equal and their order is left to the queue.
            return 0;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return comparePriority((IPrioritizedRunnable) lhs, (IPrioritizedRunnable) rhs);
        }

        @Override
        public int compareTo(Object another) {
            return comparePriorityTo((IPrioritizedRunnable) another);
        }

        public int comparePriorityTo(IPrioritizedRunnable<PriorityFutureTask> another) {
            return PriorityComparer.compare(this, another);
        }

        public int comparePriority(IPrioritizedRunnable<PriorityFutureTask> lhs, IPrioritizedRunnable<PriorityFutureTask> rhs) {
            return PriorityComparer.compare(lhs, rhs);
        }
    }

    public static abstract class PrioritizedRunnable implements IPrioritizedRunnable<PrioritizedRunnable> {


        private final int priorityValue;

        public PrioritizedRunnable(int priority) {
            priorityValue = priority;
        }

        @Override
        public int priority() {
            return priorityValue;
        }

        @Override
        public int compareTo(IPrioritizedRunnable lhs) {
            return PriorityComparer.compare(this, lhs);
        }

        @Override
        public int compare(IPrioritizedRunnable lhs, IPrioritizedRunnable rhs) {
            return PriorityComparer.compare(lhs, rhs);

        }
    }

    /**
     * A cnc prioritized executor for the specified number of
     * threads and the given task queue.
     *
     * @param corePoolSize    The number of threads to keep in the pool, even
     *                        if they are idle. If allowCoreThreadTimeOut is set, this can be
     *                        zero.
     * @param maximumPoolSize The maximum number of threads to allow in the
     *                        pool.
     * @param threadFactory   The factory for the pool's threads.
     * @param taskQueue       The queue holding tasks waiting for execution.
     */
    public <E> CnCPrioritizedExecutor(int corePoolSize, int maximumPoolSize, ThreadFactory threadFactory, BlockingQueue<IPrioritizedRunnable<E>> taskQueue) {
        super(corePoolSize, maximumPoolSize, threadFactory, taskQueue);
    }


    /**
     * Create a cnc prioritized executor for the specified number of
     * threads, whose tasks are held in an ordered blocking deque.
     */
    public <E> CnCPrioritizedExecutor(int corePoolSize, int maximumPoolSize, ThreadFactory executorName) {
        this(corePoolSize, maximumPoolSize, executorName, new OrderedBlockingDeque<IPrioritizedRunnable<E>>());

    }

    /*
    this is one of the default sources of Tasks for the ExecutorService
   */
    @Override
    protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {

        if (callable instanceof IPrioritizedRunnable) {

            @SuppressWarnings("unchecked")
            IPrioritizedRunnable runnable = (IPrioritizedRunnable) callable;
            return new PriorityFutureTask<T>(runnable.priority(), callable);
        } else {
            // Tasks without a priority get 0.
            return new PriorityFutureTask<T>(0, callable);

        }
    }

    /**
     * this is one of the default sources of Tasks for the ExecutorService
     */
    @Override
    protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {

        if (runnable instanceof IPrioritizedRunnable) {
            IPrioritizedRunnable prioritizedRunnable = (IPrioritizedRunnable) runnable;
            return new PriorityFutureTask<T>(prioritizedRunnable.priority(), runnable, value);

        }
        // Runnables that are not IPrioritizedRunnable get priority 0.
        return new PriorityFutureTask<T>(0, runnable, value);
    }
}
