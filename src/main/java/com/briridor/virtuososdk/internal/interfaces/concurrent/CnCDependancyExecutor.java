/*
 * Runs work on a thread pool as DependantTask futures, each carrying an identifier, the
 * identifiers it depends on, an optional completion handler and an ordering position. Each
 * submission goes through newTaskFor, which draws a position from the shared placementCounter and
 * copies the identifier, dependencies and handler from the submitted object; execute then consults
 * the hook before the task is queued. After a DependantTask runs, afterExecute hands its runnable
 * or callable and the throwable to the task's handler. Tasks compare by position through
 * CnCPrioritizedExecutor.PriorityComparer, so earlier submissions order first, with age breaking
 * ties.
 */
package com.briridor.virtuososdk.internal.interfaces.concurrent;

import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class CnCDependancyExecutor extends CnCThreadPoolExecutor {


    /**
     * Callback reached from afterExecute through DependantTask.completeTask. newTaskFor gives a
     * handler only to tasks made from a DependantRunnable; tasks built from callables, and
     * replacement tasks, get none.
     */
    public interface ITaskExecutionCompleteHandler {
        /**
         * Invoked after a task has completed execution.
         *
         * @param result The runnable or callable that was executed
         * @param error  The throwable passed to afterExecute, or null.
         */
        public <T, E> void onCompleted(T result, E error);
    }

    /**
     * Base for user work: it names its own identifier and the identifiers it depends on, and
     * newTaskFor copies those and its handler into the DependantTask that the pool actually runs.
     */
    public static abstract class DependantRunnable<D, IMPL> implements IDependancyRunnable<D>, INamedRunnable<IMPL>,
            IPrioritizedRunnable<DependantRunnable<D, IMPL>> {

        final int priority;
        final D identifier;                 // The runnables identifier, used for specifying dependancies in other Runnables
        final List<D> dependancies;         // The runnables other Runnables identifiers which it requires completion before it is Executed
        final ITaskExecutionCompleteHandler completeHandler;
        @Override
        public String toString() {
            return "DependantRunnable={" +
                    "_identifier=" + identifier +
                    ",\r\n _dependancies=" + dependancies +
                    ",\r\n _priority=" + priority +
                    '}';
        }

        public DependantRunnable(int priority, D identifier, D... dependancies) {
            this(priority, null, identifier, dependancies);
        }

        public DependantRunnable(int priority, ITaskExecutionCompleteHandler handler, D identifier, D... dependancies) {
            this.priority = priority;
            // Arrays.asList wraps the varargs array rather than copying it, so writes a caller
            // later makes to an array it passed in show through this unmodifiable view.
            this.dependancies = Collections.unmodifiableList(Arrays.asList(dependancies));
            this.identifier = identifier;
            this.completeHandler = handler;
        }

        /**
         * Always 0, so two runnables with equal priority compare as equal in PriorityComparer.
         */
        @Override
        public int unEqualizer() {
            return 0;
        }

        @Override
        public List<D> TaskDependancies() {
            return dependancies;
        }

        @Override
        public D TaskIdentifier() {
            return identifier;
        }

        @Override
        public int priority() {
            return priority;
        }

        @Override
        public int compare(IPrioritizedRunnable<DependantRunnable<D, IMPL>> lhs, IPrioritizedRunnable<DependantRunnable<D, IMPL>> rhs) {
            return CnCPrioritizedExecutor.PriorityComparer.compare(lhs, rhs);
        }

        @Override
        public int compareTo(IPrioritizedRunnable<DependantRunnable<D, IMPL>> another) {
            return CnCPrioritizedExecutor.PriorityComparer.compare(this, another);
        }
    }

    /**
     * The future the pool queues and runs; priority() reports its position, not the wrapped
     * runnable's priority. One of runnable and callable is set, depending on the constructor, and
     * completeTask and createReplacementTask pick whichever is non-null.
     */
    public static class DependantTask<D, T> extends FutureTask<T> implements IDependancyRunnable<D>,
            IPrioritizedRunnable<DependantTask> {

        final List<D> dependancies;
        final D identifier;
        private Runnable runnable; // user runnable
        private final Callable<T> callable;
        /**
         * Creation time in milliseconds, from which unEqualizer measures the task's age.
         */
        private final long createdAt;
        private final int position;
        final ITaskExecutionCompleteHandler completeHandler;

        @Override
        public String toString() {
            return "DependantTask" +
                    "{_identifier=" + identifier +
                    ", _dependancies=" + dependancies +
                    ", runnable=" + runnable +
                    ", _position=" + position +
                    '}';
        }

        /**
         * List form used by newTaskFor and createReplacementTask; the list is wrapped in an
         * unmodifiable view, not copied.
         */
        public DependantTask(int position, Runnable runnable, ITaskExecutionCompleteHandler handler, T result, D identifier, List<D> dependancies) {
            super(runnable, result);
            this.dependancies = Collections.unmodifiableList(dependancies);
            this.identifier = identifier;
            this.runnable = runnable;
            this.callable = null;
            createdAt = System.currentTimeMillis();
            this.position = position;
            this.completeHandler = handler;

        }

        public DependantTask(int position, Runnable runnable, ITaskExecutionCompleteHandler completeHandler, T result, D identifier, D... dependancies) {
            super(runnable, result);
            this.dependancies = Collections.unmodifiableList(Arrays.asList(dependancies));
            this.identifier = identifier;
            this.runnable = runnable;
            createdAt = System.currentTimeMillis();
            this.callable = null;
            this.position = position;
            this.completeHandler = completeHandler;
        }

        public DependantTask(int position, Callable<T> callable, ITaskExecutionCompleteHandler completeHandler, D identifier, D... dependancies) {
            super(callable);
            this.dependancies = Collections.unmodifiableList(Arrays.asList(dependancies));
            this.identifier = identifier;
            this.runnable = null;
            this.callable = callable;
            createdAt = System.currentTimeMillis();
            this.position = position;
            this.completeHandler = completeHandler;
        }

        public Runnable Runnable() {
            return this.runnable;
        }

        public Callable<T> Callable() {
            return callable;
        }

        @Override
        public List<D> TaskDependancies() {
            return dependancies;
        }

        @Override
        public D TaskIdentifier() {
            return identifier;
        }

        @Override
        public int priority() {
            return position;
        }

        /**
         * Age in milliseconds, used by PriorityComparer only when positions are equal: with the
         * older task (300 ms) as lhs and the newer (100 ms) as rhs, 100 - 300 = -200, so the older
         * task orders first. The value grows between calls and each call writes a dev log line.
         */
        @Override
        public int unEqualizer() {
            int ret = (int) (System.currentTimeMillis() - createdAt);
            // Logging uses the runnable's name when it is named, otherwise the task itself.
            CnCLogger.Log.dev("CnCThreadPoolExecutor.DependantTask unEqualizer of " + ((runnable instanceof INamedRunnable) ? ((INamedRunnable) runnable).Name() : this) + " = " + ret);
            return ret;
        }


        @Override
        public int compareTo(IPrioritizedRunnable<DependantTask> another) {
            return CnCPrioritizedExecutor.PriorityComparer.compare(this, another);
        }

        @Override
        public int compare(IPrioritizedRunnable<DependantTask> lhs, IPrioritizedRunnable<DependantTask> rhs) {
            return CnCPrioritizedExecutor.PriorityComparer.compare(lhs, rhs);
        }

        /**
         * Called from afterExecute on the worker thread that ran the task, so the handler runs on
         * that thread before it takes its next task.
         */
        protected <E, R> void completeTask(R target, E result) {
            // the handler receives the executed runnable, or the callable when there is no runnable
            CnCLogger.Log.dev("+complete");
            ITaskExecutionCompleteHandler handler = completeHandler;
            R delegate = (R) ((runnable == null) ? callable : runnable);
            invokeHandler(handler, delegate, result);
        }


        <C extends ITaskExecutionCompleteHandler, R, E> void invokeHandler(C handler, R target, E result) {
            CnCLogger.Log.dev("+do callback T,R");
            // With a null handler, as newTaskFor gives callable-based tasks, completion does
            // nothing beyond logging.
            if (handler != null) handler.onCompleted(target, result);
        }

    }

    /**
     * Source of task positions: the first task gets Integer.MAX_VALUE, the second MAX_VALUE - 1,
     * and so on; PriorityComparer takes rhs minus lhs, so the higher, earlier position orders
     * first.
     */
    private final AtomicInteger placementCounter = new AtomicInteger(Integer.MAX_VALUE);

    /**
     * The next task again gets Integer.MAX_VALUE; tasks still queued from before may then share
     * positions with new ones, and such ties fall back to task age.
     */
    public void ResetPlacementTracker() {
        placementCounter.set(Integer.MAX_VALUE);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {

        // super runs first, so the hook's onAfterExecute and error logging happen before the
        // completion handler is called.
        super.afterExecute(r, t);
        // A DependantTask is a FutureTask, which keeps exceptions from its work inside the future,
        // so t is normally null here and the handler sees a null error even when the work failed.
        if (r instanceof DependantTask) {
            DependantTask dTask = (DependantTask) r;
            // Logging uses the runnable's name when it is named, otherwise the task itself.
            CnCLogger.Log.dev("Calling complete on %s with id of %s.", (dTask.runnable instanceof INamedRunnable) ? ((INamedRunnable) dTask.runnable).Name() : dTask, dTask.TaskIdentifier());
            dTask.completeTask((dTask.runnable == null) ? dTask.callable : dTask.runnable, t);
        }

    }

    /**
     * Returns the current value and then lowers it atomically, so concurrent submissions each get
     * a distinct position until ResetPlacementTracker is called.
     */
    public int nextPosition() {
        return placementCounter.getAndDecrement();
    }

    /**
     * Creates a dependency executor whose tasks are held in an ordered blocking deque.
     */
    public <D, IMPL> CnCDependancyExecutor(int corePoolSize, int maximumPoolSize, ThreadFactory threadFactory) {
        this(corePoolSize, maximumPoolSize, threadFactory, new OrderedBlockingDeque<DependantRunnable<D, IMPL>>());
    }

    /**
     * Create a CnCDependencyExecutor for the given queue of tasks
     */
    public <D, IMPL> CnCDependancyExecutor(int corePoolSize, int maximumPoolSize, ThreadFactory threadFactory, BlockingQueue<? extends DependantRunnable<D, IMPL>> queue) {
        // The parent constructor sets a 60-second keep-alive, the handler from
        // createRejectionHandler, and allowCoreThreadTimeOut(true).
        super(corePoolSize, maximumPoolSize, threadFactory, queue);
    }

    /**
     * submit reaches this through the pool's standard path after newTaskFor, so the command is
     * normally a DependantTask.
     */
    @Override
    public void execute(Runnable command) {
        // With no hook every command goes straight to the pool. A disallowed command goes to the
        // rejection handler; the default RetryRejectionHandler sleeps 500 ms and calls execute
        // again, so the hook is asked again on each retry until it allows the command or the pool
        // is shut down.
        if (hook != null && !hook.allowExecution(command)) {
            CnCLogger.Log.dev("CnCThreadPoolExecutor.Dependancy Execution rejected for  " + command.toString());
            RejectedExecutionHandler handler = getRejectedExecutionHandler();
            handler.rejectedExecution(command, this);
        } else {
            super.execute(command);
        }
    }

    /*
        this is one of the default sources of Tasks for the ExecutorService
       */
    @Override
    protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {

        // submit(Callable) reaches here. A callable that also implements IDependancyRunnable keeps
        // its identifier and dependencies; otherwise the identifier is -1. Neither case gets a
        // completion handler.
        if (callable instanceof IDependancyRunnable) {

            @SuppressWarnings("unchecked")
            IDependancyRunnable runnable = (IDependancyRunnable) callable;
            return new DependantTask<Object, T>(nextPosition(), callable, null, runnable.TaskIdentifier(), runnable.TaskDependancies().toArray());
        }
        // not a specified runnable so set default completion and -1 identifier;
        return new DependantTask(nextPosition(), callable, null, -1, new int[0]);
    }

    /**
     * this is one of the default sources of Tasks for the ExecutorService
     */
    @Override
    protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {

        // submit(Runnable) reaches here with a null value. Only a DependantRunnable passes on its
        // handler, identifier and dependencies; any other runnable, including other
        // IDependancyRunnable implementations, gets identifier -1 and no handler.
        if (runnable instanceof DependantRunnable) {
            DependantRunnable t = (DependantRunnable) runnable;
            // The position comes from the counter; the runnable's own priority is not copied into
            // the task.
            return new DependantTask<Object, T>(nextPosition(), runnable, t.completeHandler, value, t.TaskIdentifier(), t.TaskDependancies());
        }
        // not a specified runnable so set default completion and -1 identifier;
        return new DependantTask(nextPosition(), runnable, null, value, -1, new int[0]);
    }

    /**
     * Creates a replacement task for the given task.
     */
    @Override
    public <T> RunnableFuture<T> createReplacementTask(FutureTask<T> task, Runnable runnable) {

        // A DependantTask is rebuilt with the same position, identifier and dependencies, so the
        // replacement keeps its place relative to other tasks, but its completion handler is not
        // carried over. Any other task is rewrapped from runnable through newTaskFor, which draws
        // a new position.
        if (task instanceof DependantTask) {
            DependantTask t = (DependantTask) task;
            // A task built from a callable is replaced through the callable constructor.
            if (t.runnable == null) {
                return new DependantTask(t.position, t.callable, null, t.identifier, t.dependancies.toArray());
            }
            return new DependantTask(t.position, t.runnable, null, null, t.identifier, t.dependancies);
        }
        return newTaskFor(runnable, null);
    }
}
