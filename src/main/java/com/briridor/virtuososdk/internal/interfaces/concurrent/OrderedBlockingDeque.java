package com.briridor.virtuososdk.internal.interfaces.concurrent;

import android.util.Pair;

import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.Serializable;
import java.util.AbstractQueue;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;

/**
 * The combination of the power of an ordered list with the flexibility to add conditions for
 * insertion as well as removal and subsequent actions
 */
public class OrderedBlockingDeque<T extends Comparator<? super T> & Comparable<? super T> & Runnable> extends AbstractQueue<T> implements Serializable, BlockingDeque<T>, BlockingQueue<T> {
    /**
     * Only the capacity and the list are covered by this id; the lock and conditions are
     * serialized along with them because they are instance fields.
     */
    private static final long serialVersionUID = -327911658671998398L;

    /**
     * Fixed at construction and always at least 1; insertSorted rejects additions once the list
     * size reaches it.
     */
    final int capacity;
    /**
     * Held in the order produced by insertSorted; every access other than iterator() and
     * descendingIterator() goes through lock.
     */
    private final LinkedList<T> items;

    private final CnCReentrantLock lock = new CnCReentrantLock();

    private final Condition notEmpty = lock.newCondition();

    private final Condition notFull = lock.newCondition();

    /**
     * Creates an OrderedBlockingDeque with the given (fixed) capacity.
     * @param capacity the capacity of this deque to hold
     * @throws IllegalArgumentException if <tt>capacity</tt> is 0 or less
     */
    public OrderedBlockingDeque(int capacity) {
        if (capacity <= 0)
            throw new IllegalArgumentException();
        this.capacity = capacity;
        items = new LinkedList<>();
    }

    /**
     * Creates an OrderedBlockingDeque with a capacity of Integer.MAX_VALUE
     */
    public OrderedBlockingDeque() {
        this(Integer.MAX_VALUE);
    }

    /**
     * Creates an OrderedBlockingDeque with a capacity of Integer.MAX_VALUE
     * and inserts the elements from the given collection, placed using the elements' Comparator implementation.
     * @param c The collection to initialise the Runnable queue with
     */
    public OrderedBlockingDeque(Collection<? extends T> c) {
        // Elements go through add, so a null element throws NullPointerException partway through
        // and the earlier elements stay inserted.
        this(Integer.MAX_VALUE);
        for (T r : c) {
            add(r);
        }
    }

    private boolean insertSorted(T item) {
        // The capacity check is the only bound; it returns false rather than blocking so callers
        // decide whether to fail, wait or time out.
        if (items.size() >= capacity) {
            return false;
        }
        // Each element is its own Comparator, so ordering is decided by the element being
        // inserted, not by anything in the queue. binarySearch returns the index of an equal
        // element if found, or -(insertion point) - 1 if not; for example, inserting between
        // indexes 1 and 2 yields -3.
        int i = Collections.binarySearch(items, item, item);
        // A negative search result is converted back to its insertion point, so every item lands
        // at its sorted position whether or not an equal element already exists.
        items.add(i < 0 ? -i - 1 : i, item);
        // signal (not signalAll) is enough because exactly one element was added, so only one
        // waiting taker can make progress.
        notEmpty.signal();
        if (CnCLogger.Log.isLevel(CommonUtil.CnCLogLevel.VERBOSE)) {
            logQueue();
        }
        return true;
    }

    private T dequeueFirst() {
        T ret = items.pollFirst();
        if (ret != null) {
            // One slot freed, so one blocked putter is woken.
            notFull.signal();
            CnCLogger.Log.dev("CnCThreadPoolExecutor.QUEUE took first from queue: "+ret.toString());
        }
        return ret;
    }

    private T dequeueLast() {
        T ret = items.pollLast();
        if (ret != null) {
            notFull.signal();
        }
        return ret;
    }

    /**
     * Functionality to allow identification of a specified item in the queue and the replacement with another
     * @param rIn Runnable (or sub) object of type T; must not be null
     * @param function function to return the (replacedItems) Runnable (or sub) to replace the current item in the queue, or null to leave it
     * @return boolean indicating success of the replacement
     */
    public boolean replace(T rIn, Filter<Runnable, Runnable> function) {
        // rIn is only null-checked here; matching is done entirely by function.
        if (rIn == null) throw new NullPointerException();
        boolean ret = false;
        lock.lock();

        try {
            // The iterator is replaced by the returned object via ListIterator.set, so the
            // replacement keeps the old element's index and is not re-sorted. Only the first
            // element for which function returns non-null is replaced.
            Iterator<T> it = items.listIterator();
            Comparator<T> newRunnable = null;
            while (it.hasNext()) {
                T r = it.next();
                // Check to see if we need to replace this item in the queue
                if ((newRunnable = (Comparator<T>) function.apply(r)) != null) {
                    ((ListIterator) it).set(newRunnable);
                    ret = true;
                    break;
                }
                // newRunnable == null then the item was not found/was found but not changed
            }
        } finally {
            lock.unlock();
        }

        return ret;
    }

    /**
     * Finds the first element accepted by actionFunction and then removes every later element
     * that replaceFunction accepts in favour of the found element.
     * @param rIn Runnable object of type T; must not be null
     * @param actionFunction Function called for each element until one returns TRUE; that element is the one found
     * @param replaceFunction Function is called for each element after the found one with the pair (element, found element).
     * If it returns TRUE, then the entry is removed.
     * @return Runnable object found if found
     */
    public Runnable replaceThenRemove(T rIn, Filter<Boolean, Runnable> actionFunction, Filter<Boolean, Pair<Runnable, Runnable>> replaceFunction) {
        if (rIn == null) throw new NullPointerException();
        int removedCount = 0;
        lock.lock();
        Runnable r = null;
        try {
            // Elements before the found one are never removed; only elements after it are offered
            // to replaceFunction.
            Iterator<T> it = items.listIterator();
            while (it.hasNext()) {
                T currentRunnable = it.next();
                // First we need to check if the first element has not yet been found. If it has then we need to
                // run replace on the items to see if any replacement is required
                if (r == null)
                {
                    if (actionFunction.apply(currentRunnable))
                    {
                        r = currentRunnable;
                    }
                }
                else {
                    // We know that r is not null and that therefore we need to check if the current item should be removed in favour of the replacement
                    boolean remove;
                    // The pair is (current element, found element), so replaceFunction sees the
                    // later item first.
                    if (remove = replaceFunction.apply(new Pair<>(currentRunnable, r))) {
                        // We need to add to the removed count we'll need that later - to signal our not full conditions
                        ++removedCount;

                        // and remove the item from the queue
                        it.remove();
                    }
                }
            }
            if (CnCLogger.Log.isLevel(CommonUtil.CnCLogLevel.VERBOSE)) {
                logQueue();
            }
        } finally {
            // Signalled in finally so that waiting putters are woken for the slots already freed,
            // even if a filter throws midway through the scan.
            if (removedCount > 0) {
                notFull.signalAll();
            }
            lock.unlock();
        }
        return r;
    }

    private void logQueue()
    {
        CnCLogger.Log.dev( "CnCThreadPoolExecutor.QUEUE Start print.");
        int i = 0;
        Iterator<T> it = items.listIterator();
        while (it.hasNext()) {
            T r = it.next();
            CnCLogger.Log.dev( "CnCThreadPoolExecutor.QUEUE ThreadId(" + Thread.currentThread().getId() + ") Item at index [" + i + "] : " + r.toString());
            ++i;
        }
        CnCLogger.Log.dev( "CnCThreadPoolExecutor.QUEUE End print.");
    }

    @Override
    public void addFirst(T t) {
        // Both add variants fall back to the sorted insert, so "first" and "last" do not control
        // position; they differ only in the exception wording.
        if (!offerFirst(t)) throw new IllegalStateException("Deque full");
    }

    @Override
    public void addLast(T t) {
        if (!offerLast(t)) throw new IllegalStateException("Deque full");
    }

    @Override
    public boolean offerFirst(T t) {
        if (t == null) throw new NullPointerException();
        lock.lock();
        try {
            // Same sorted insert as offerLast; the end of the deque named in the method has no
            // effect on placement.
            return insertSorted(t);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean offerLast(T t) {
        if (t == null) throw new NullPointerException();
        lock.lock();
        try {
            return insertSorted(t);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void putFirst(T t) throws InterruptedException {
        if (t == null) throw new NullPointerException();
        lock.lock();
        try {
            while (!insertSorted(t)) notFull.await();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void putLast(T t) throws InterruptedException {
        if (t == null) throw new NullPointerException();
        lock.lock();
        try {
            while (!insertSorted(t)) notFull.await();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean offerFirst(T t, long timeout, TimeUnit unit)throws InterruptedException {
        if (t == null) throw new NullPointerException();
        long nanos = unit.toNanos(timeout);
        // lockInterruptibly lets a thread that is interrupted while waiting for the lock leave
        // before the timeout starts being counted.
        lock.lockInterruptibly();
        try {
            while (!insertSorted(t)) {
                // A timeout of zero or less still makes one insert attempt before returning false.
                if (nanos <= 0)
                    return false;
                // awaitNanos returns the time left, so spurious or stolen wake-ups do not extend
                // the total wait.
                nanos = notFull.awaitNanos(nanos);
            }
            return true;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean offerLast(T t, long timeout, TimeUnit unit)throws InterruptedException {
        if (t == null) throw new NullPointerException();
        long nanos = unit.toNanos(timeout);
        lock.lockInterruptibly();
        try {
            while (!insertSorted(t)) {
                if (nanos <= 0)
                    return false;
                nanos = notFull.awaitNanos(nanos);
            }
            return true;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public T removeFirst() {
        T ret = pollFirst();
        if (ret == null) throw new NoSuchElementException();
        return ret;
    }

    @Override
    public T removeLast() {
        T ret = pollLast();
        if (ret == null) throw new NoSuchElementException();
        return ret;
    }

    @Override
    public T pollFirst() {
        lock.lock();
        try {
            return dequeueFirst();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public T pollLast() {
        lock.lock();
        try {
            return dequeueLast();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public T takeFirst() throws InterruptedException {
        lock.lock();
        try {
            T ret;
            // dequeueFirst returns null only when the list is empty, so the loop waits until a
            // real element can be taken.
            while ( (ret = dequeueFirst()) == null) {
                notEmpty.await();
            }
            return ret;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public T takeLast() throws InterruptedException {
        lock.lock();
        try {
            T ret;
            while ( (ret = dequeueLast()) == null) {
                notEmpty.await();
            }
            return ret;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public T pollFirst(long timeout, TimeUnit unit) throws InterruptedException {
        long nanos = unit.toNanos(timeout);
        lock.lockInterruptibly();
        try {
            T ret;
            while ( (ret = dequeueFirst()) == null) {
                // With a timeout of zero or less this acts like pollFirst() and returns null at
                // once when the queue is empty.
                if (nanos <= 0)
                    return null;
                nanos = notEmpty.awaitNanos(nanos);
            }
            return ret;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public T pollLast(long timeout, TimeUnit unit) throws InterruptedException {
        long nanos = unit.toNanos(timeout);
        lock.lockInterruptibly();
        try {
            T ret;
            while ( (ret = dequeueLast()) == null) {
                if (nanos <= 0)
                    return null;
                nanos = notEmpty.awaitNanos(nanos);
            }
            return ret;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public T getFirst() {
        T ret = peekFirst();
        if (ret == null) throw new NoSuchElementException();
        return ret;
    }

    @Override
    public T getLast() {
        T ret = peekLast();
        if (ret == null) throw new NoSuchElementException();
        return ret;
    }

    @Override
    public T peekFirst() {
        lock.lock();
        try {
            // Null is returned for an empty list; getFirst turns that into NoSuchElementException.
            return (items.size() == 0) ? null : items.peekFirst();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public T peekLast() {
        lock.lock();
        try {
            return (items.size() == 0) ? null : items.peekLast();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean removeFirstOccurrence(Object o) {
        // Nulls cannot be stored, so a null argument can never match.
        if (o == null) return false;
        lock.lock();
        try {
            // Matching uses equals, not the elements' Comparator ordering. No notFull signal
            // follows a removal here, so putters wait for the next signal.
            Iterator<T> it = items.iterator();
            while (it.hasNext()) {
                T d = it.next();
                if (o.equals(d)) {
                    it.remove();
                    return true;
                }
            }
            return false;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean removeLastOccurrence(Object o) {
        if (o == null) return false;
        lock.lock();
        try {
            Iterator<T> it = items.descendingIterator();
            while (it.hasNext()) {
                T d = it.next();
                if (o.equals(d)) {
                    it.remove();
                    return true;
                }
            }
            return false;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Method to run a search over the current state of queue of added Runnables (or
     * sub classes) while holding the lock
     * @param function function called once with an iterator over the queue; its return value is passed back
     * @param <TResult> Return value type of the function
     * @return TResult result of the function or null if the function is null
     */
    public <TResult>  TResult search(Filter<TResult, Iterator<T>> function)
    {
        if (function == null) {
            return null;
        }
        TResult ret;
        lock.lock();
        try {
            // The iterator is only valid inside function; it is backed by the live list and must
            // not be kept after the call, because the lock is released on return.
            ret = function.apply(items.iterator());
        }
        finally {
            lock.unlock();
        }
        return ret;
    }

    @Override
    public boolean add(T t) {
        addLast(t);
        return true;
    }

    @Override
    public boolean offer(T t) {
        return offerLast(t);
    }

    @Override
    public void put(T t) throws InterruptedException {
        putLast(t);
    }

    @Override
    public boolean offer(T t, long timeout, TimeUnit unit)throws InterruptedException {
        return offerLast(t, timeout, unit);
    }

    @Override
    public T remove() {
        return removeFirst();
    }

    @Override
    public T poll() {
        return pollFirst();
    }

    @Override
    public T take() throws InterruptedException {
        return takeFirst();
    }

    @Override
    public T poll(long timeout, TimeUnit unit) throws InterruptedException {
        return pollFirst(timeout, unit);
    }

    @Override
    public T element() {
        return getFirst();
    }

    @Override
    public T peek() {
        return peekFirst();
    }

    @Override
    public int remainingCapacity() {
        lock.lock();
        try {
            return capacity - items.size();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int drainTo(Collection<? super T> rs) {
        return drainToConditonally(rs, null);
    }

    /**
     * Removes all available elements from this queue and adds them
     * to the given collection for each element that satisfies the filter
     * This operation may be more efficient than repeatedly polling this
     * queue.  A failure encountered while attempting to add elements to
     * collection {@code c} may result in elements being in neither,
     * either or both collections when the associated exception is
     * thrown.  Attempts to drain a queue to itself result in
     * {@code IllegalArgumentException}. Further, the behavior of
     * this operation is undefined if the specified collection is
     * modified while the operation is in progress.
     *
     * @param c the collection to transfer elements into
     * @param filter filter to apply against elements returns true if entry should be moved false if it should not be
     * @return         the number of elements transferred
     * @throws UnsupportedOperationException if addition of elements
     *         is not supported by the specified collection
     * @throws ClassCastException if the class of an element of this queue
     *         prevents it from being added to the specified collection
     * @throws NullPointerException if the specified collection is null
     * @throws IllegalArgumentException if the specified collection is this
     *         queue, or some property of an element of this queue prevents
     *         it from being added to the specified collection
     */
    public int drainToConditonally(Collection<? super T> c, Filter<Boolean, T> filter) {
        if (c == null)
            throw new NullPointerException();
        if (c == this)
            throw new IllegalArgumentException();
        int n = 0;
        lock.lock();
        try {
            Iterator<T> it = items.iterator();
            while (it.hasNext()) {
                T el = it.next();
                // A null filter moves every element, which is how drainTo(Collection) behaves.
                if (filter == null || filter.apply(el)) {
                    // If c.add throws, the element stays in this queue and earlier elements have
                    // already moved, so they can end up split between the two.
                    c.add(el);
                    ++n;
                    it.remove();
                }
            }
            // signalAll because any number of slots may have been freed.
            notFull.signalAll();
        } finally {
            lock.unlock();
        }
        return n;
    }

    @Override
    public int drainTo(Collection<? super T> c, int maxElements) {
        if (c == null)
            throw new NullPointerException();
        if (c == this)
            throw new IllegalArgumentException();
        int n = 0;
        lock.lock();
        try {
            Iterator<T> it = items.iterator();
            // maxElements of zero or less transfers nothing; elements are taken from the head in
            // list order.
            while (n < maxElements && it.hasNext()) {
                T el = it.next();
                c.add(el);
                ++n;
                it.remove();
            }
            notFull.signalAll();
        } finally {
            lock.unlock();
        }
        return n;
    }

    @Override
    public void push(T t) {
        addFirst(t);
    }

    @Override
    public T pop() {
        return removeFirst();
    }

    @Override
    public boolean remove(Object o) {
        return removeFirstOccurrence(o);
    }

    @Override
    public int size() {
        lock.lock();
        try {
            return items.size();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean contains(Object o) {
        if (o == null) return false;
        lock.lock();
        try {
            return items.contains(o);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Object[] toArray() {
        lock.lock();
        try {
            return items.toArray();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public <T> T[] toArray(T[] tArray) {
        lock.lock();
        try {
            // The type parameter T here shadows the class's T, so it is unrelated to the element
            // type.
            return items.toArray(tArray);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns the result of {@link java.util.AbstractCollection#toString} surrounded in a lock.
     */
    @Override
    public String toString() {
        lock.lock();
        try {
            // AbstractCollection.toString walks iterator(), which is not locked itself; taking the
            // lock here keeps the list from changing during that walk.
            return super.toString();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void clear() {
        lock.lock();
        try {
            items.clear();
            notFull.signalAll();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Iterator<T> iterator() {
        // Returned without the lock and backed by the live list; concurrent changes can make it
        // throw ConcurrentModificationException, so use search() for locked traversal.
        return items.iterator();
    }

    @Override
    public Iterator<T> descendingIterator() {
        return items.descendingIterator();
    }
}
