package com.briridor.virtuososdk.internal.interfaces.concurrent;

import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A convenience subclass of ReentrantLock providing an implementation of AwaitableCondition creation for use in
 * the SDK.
 */
public class CnCReentrantLock extends ReentrantLock {


    /**
     * A convenience interface for specifying a predicate that will be tested when awaiting on a Condition.
     */
    public interface Predicate<T> {
        /**
         * Must be called with the lock held. It is re-tested after every wakeup, so it must read
         * state that the signalling thread changes.
         */
        boolean complete(T o);
    }

    /**
     * A convenience interface to allow predicates to be finalized in a specific manner.
     * <p>
     * This interface is called when signalAwaitableConditon is invoked on the AwaitableCondition.
     */
    public interface PredicateFinalizer {

        void finalizePredicate();
    }

    /**
     * A convenience interface for creating a Finalizer.
     */
    public interface PredicateCompletionFactory {
        PredicateFinalizer predicateFinalizer();
    }


    public interface AwaitableConditionSignaller {
        /**
         * Conveniently signals the receiver.
         */
        void signalAwaitableConditon();
    }

    /**
     * An interface extension to the ReentrantLock.Condition, this interface extends on the
     * PredicateCompletionFactory and AwaitableCondition Signaller interfaces to also allow a
     * custom signalling mechanism under specific circumstances and the ability to await an action on a
     * a particular predicate, in the manner of a guarded suspension.
     */
    public interface AwaitableCondition<T> extends AwaitableConditionSignaller, PredicateCompletionFactory, Condition {

        /**
         * Blocks until the predicate set at creation completes for the given argument; without a predicate,
         * waits for a single signal.
         *
         * @throws InterruptedException if interrupted while waiting
         */
        void awaitUntil(T pred) throws InterruptedException;

        /**
         * Blocks until the given predicate completes for the given argument; with a null predicate,
         * waits for a single signal.
         *
         * @throws InterruptedException if interrupted while waiting
         */
        void awaitUntil(Predicate pred, T cached) throws InterruptedException;

        /**
         * Finalizes the condition's predicate, if it has a finalizer, and signals the condition.
         */
        @Override
        void signalAwaitableConditon();


        /**
         * Finalizes a predicate and signals the condition, in the instance that the finalizer is null, the normal signalling operation will occur
         */
        void signal(PredicateFinalizer finalizer);

    }

    /**
     * Returns a null finalizer, so conditions built with it only signal.
     */
    private final static PredicateCompletionFactory NO_OP_FACTORY = new PredicateCompletionFactory() {
        @Override
        public PredicateFinalizer predicateFinalizer() {
            return null;
        }
    };


    /**
     * Creates a lock with the default fairness policy.
     */
    public CnCReentrantLock() {
    }

    public CnCReentrantLock(boolean b) {
        super(b);
    }

    /**
     * Creates a new AwaitableCondition that can also utilise the calling lock object to await a predicate.
     *
     * @param predicate     The predicate to await
     * @param finalizer     The finalizer run when the condition is signalled through signalAwaitableConditon
     * @return The AwaitableCondition
     */
    public <AWAIT_ARGS> AwaitableCondition newCondition(Predicate<AWAIT_ARGS> predicate, PredicateFinalizer finalizer) {
        // The condition is tied to this lock, so await and signal must be called while holding it.
        return new PredicateCondition<AWAIT_ARGS>(super.newCondition(), predicate, finalizer);
    }

    public <AWAIT_ARGS> AwaitableCondition newCondition(Predicate<AWAIT_ARGS> predicate, PredicateCompletionFactory factory) {
        // The factory is asked for its finalizer once, here, and not again at each signal.
        return newCondition(predicate, factory.predicateFinalizer());
    }

    public <AWAIT_ARGS> AwaitableCondition newCondition(Predicate<AWAIT_ARGS> predicate) {
        return newCondition(predicate, NO_OP_FACTORY);
    }

    public AwaitableCondition newAwaitableCondition() {
        // With a null predicate, awaitUntil waits for exactly one signal.
        return newCondition(null);
    }

    @Override
    public Condition newCondition() {
        // Plain conditions also come back as a PredicateCondition with no predicate, so await() on
        // them waits for a single signal.
        return newCondition(null, NO_OP_FACTORY);
    }

    private class PredicateCondition<T> implements AwaitableCondition<T> {

        private final Condition condition;
        private final Predicate<T> predicate;
        private final PredicateFinalizer finalizer;

        PredicateCondition(Condition condition, Predicate<T> predicate, PredicateFinalizer finalizer) {
            this.condition = condition;
            this.predicate = predicate;
            this.finalizer = finalizer;
        }

        @Override
        public void awaitUntil(T cache) throws InterruptedException {
            awaitUntil(this.predicate, cache);
        }

        @Override
        public void awaitUntil(Predicate pred, T cache) throws InterruptedException {
            // Loops because of spurious wakeups and signals that arrive before the predicate
            // holds. If the predicate already holds, this returns without waiting.
            while (pred != null && !pred.complete(cache)) {
                CnCLogger.Log.dev("Awaiting on predicate");
                condition.await();
            }
            // With no predicate there is nothing to recheck, so one wakeup ends the wait, spurious
            // or not.
            if (pred == null) {
                CnCLogger.Log.dev("Awaiting on unknown predicate");
                condition.await();
            } else
                CnCLogger.Log.dev("predicate released");
        }

        @Override
        public void await() throws InterruptedException {
            // Tests the predicate with a null argument, so the predicate must handle null.
            awaitUntil(predicate, null);
        }

        @Override
        public void awaitUninterruptibly() {
            // The timed and uninterruptible waits skip the predicate and go straight to the
            // underlying condition.
            condition.awaitUninterruptibly();
        }

        @Override
        public long awaitNanos(long nanosTimeout) throws InterruptedException {
            return condition.awaitNanos(nanosTimeout);
        }

        @Override
        public boolean await(long time, TimeUnit unit) throws InterruptedException {
            return condition.await(time, unit);
        }

        @Override
        public boolean awaitUntil(Date deadline) throws InterruptedException {
            return condition.awaitUntil(deadline);
        }

        @Override
        public void signalAwaitableConditon() {
            // Uses the finalizer given at creation, not the argument form.
            signal(finalizer);
        }

        @Override
        public void signal(PredicateFinalizer finalizer) {
            // The finalizer runs before the signal, so its state change is seen by the waiter
            // rechecking its predicate.
            if (finalizer != null) {
                CnCLogger.Log.dev("finalizing predicate");
                finalizer.finalizePredicate();
            } else {
                CnCLogger.Log.dev("no predicate to finalize");
            }
            // Wakes only one waiter; signalAll does not run the finalizer.
            signal();
        }

        @Override
        public void signal() {
            condition.signal();
        }

        @Override
        public void signalAll() {
            condition.signalAll();
        }

        @Override
        public PredicateFinalizer predicateFinalizer() {
            // Always null, regardless of the finalizer this condition holds.
            return null;
        }
    }

}
