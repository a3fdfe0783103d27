package com.briridor.virtuososdk.internal.interfaces.concurrent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.AbstractQueue;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Deque;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.SortedSet;

/**
 * Double-ended priority queue on a min-max heap. "First" is the smallest and "last" the largest
 * element under the ordering, and insertion order is not kept. Null elements are rejected, and no
 * method is synchronized.
 */
@SuppressWarnings({"unchecked", "SameParameterValue", "Duplicates"})
public class PriorityDeque<E> extends AbstractQueue<E> implements Serializable, Deque<E>  {

    private static final long serialVersionUID = -5410497035045299533L;

    // Slots [0, size) hold the elements in min-max heap layout. Index 0 holds the smallest
    // element, and the larger of indices 1 and 2 holds the largest. Slots from size up are kept
    // null, and hasLeftChild and hasRightChild also test for null. The field is transient because
    // writeObject stores only the live slots.
    private transient Object[] heap;

    private int size = 0;

    // Null means natural ordering. Elements are then cast to Comparable, so an element that is not
    // Comparable fails with ClassCastException at its first comparison.
    private final Comparator<? super E> ordering;

    private transient int modCount = 0;

    private enum Level {
        MIN, MAX
    }

    // Walks the backing array in storage order, not priority order. Only the first element of an
    // ascending walk is guaranteed to be the smallest.
    private final class PriorityDequeIterator implements Iterator<E> {

        private boolean descending = false;

        private int cursor = 0;

        private int lastReturned = -1;

        private int expectedModCount = modCount;

        private PriorityDequeIterator(boolean descending) {
            this.descending = descending;
            if (descending) {
                cursor = size - 1;
            }
        }

        public boolean hasNext() {
            return (!descending && cursor < size) || (descending && cursor >= 0);
        }

        public E next() {
            // Only next and remove check for concurrent change; hasNext reads size directly.
            if (expectedModCount != modCount) {
                throw new ConcurrentModificationException();
            }
            if (!descending) {
                return nextAscending();
            } else if (descending) {
                return nextDescending();
            } else {
                throw new NoSuchElementException();
            }
        }

        public void remove() {
            if (expectedModCount != modCount) {
                throw new ConcurrentModificationException();
            }
            if (lastReturned == -1) {
                throw new IllegalStateException();
            }

            // A true result means an unvisited element now sits at lastReturned, so the cursor
            // steps back onto it.
            final boolean checkRemoved = PriorityDeque.this.removeMovedAt(lastReturned, descending);
            lastReturned = -1;
            if (checkRemoved) {
                cursor--;
            }

            // removeMovedAt may bump modCount. Resyncing keeps this iterator usable, while other
            // open iterators become stale.
            expectedModCount = modCount;
        }

        private E nextAscending() {
            if (cursor >= size) {
                throw new NoSuchElementException();
            }
            return (E) heap[(lastReturned = cursor++)];
        }

        private E nextDescending() {
            if (cursor < 0) {
                throw new NoSuchElementException();
            }
            return (E) heap[(lastReturned = cursor--)];
        }

    }

    public PriorityDeque(int initialCapacity, Comparator<? super E> comparator) {
        heap = new Object[initialCapacity <= 0 ? 11 : initialCapacity];
        this.ordering = comparator;
    }

    public PriorityDeque(PriorityDeque<? extends E> other) {
        heap = new Object[11];
        this.ordering = (Comparator<? super E>) other.comparator();
        copyFrom (other);
    }

    public PriorityDeque(Collection<? extends E> collection) {
        heap = new Object[11];
        if (collection instanceof SortedSet) {
            SortedSet<? extends E> sorted = (SortedSet<? extends E>) collection;
            this.ordering = (Comparator<? super E>) sorted.comparator();
            addAll(sorted);
        }
        else if (collection instanceof PriorityDeque) {
            PriorityDeque<? extends E> other = (PriorityDeque<? extends E>) collection;
            this.ordering = (Comparator<? super E>) other.comparator();
            copyFrom(other);
        }
        else {
            this.ordering = null;
            addAll(collection);
        }
    }

    public PriorityDeque(SortedSet<? extends E> collection) {
        heap = new Object[11];
        this.ordering = (Comparator<? super E>) collection.comparator();
        addAll(collection);
    }

    public PriorityDeque() {
        this(11, null);
    }

    public PriorityDeque(int initialCapacity) {
        this(initialCapacity, null);
    }

    private void copyFrom(PriorityDeque<? extends E> other) {
        // For an exact PriorityDeque, toArray returns a copy of its live heap slots. That copy
        // becomes this deque's backing array and is already a valid heap under the same ordering.
        // Subclasses are instead re-added element by element.
        if (other.getClass() == PriorityDeque.class) {
            heap = other.toArray();
            size = other.size();
        } else {
            addAll(other);
        }
    }

    // Position is decided by the ordering, so both ends insert the same way.
    public void addFirst(E e) {
        add(e);
    }

    public void addLast(E e) {
        add(e);
    }

    public boolean offerFirst(E e) {
        return offer(e);
    }

    public boolean offerLast(E e) {
        return offer(e);
    }

    public E remove() {
        E item = poll();
        if (item == null) {
            throw new NoSuchElementException();
        }
        return item;
    }

    public E removeFirst() {
        E item = pollFirst();
        if (item == null) {
            throw new NoSuchElementException();
        }
        return item;
    }

    public E removeLast() {
        E item = pollLast();
        if (item == null) {
            throw new NoSuchElementException();
        }
        return item;
    }

    public E pollFirst() {
        if (size == 0) {
            return null;
        }
        modCount++;
        return removeAt(0);
    }

    public E pollLast() {
        if (size == 0) {
            return null;
        }
        modCount++;
        // The maximum is the larger child of the root. A result of -1 means the root has no
        // children; the root is then both minimum and maximum.
        final int index = largerChild(heap, size, 0, ordering);
        return removeAt(index <= 0 ? 0 : index);
    }

    public E getFirst() {
        E e = peekFirst();
        if (e == null) {
            throw new NoSuchElementException();
        }
        return e;
    }

    public E getLast() {
        E e = peekLast();
        if (e == null) {
            throw new NoSuchElementException();
        }
        return e;
    }

    public E peekFirst() {
        return (size > 0 ? (E) heap[0] : null);
    }

    public E peekLast() {
        // Same lookup as pollLast. The larger child of the root is computed twice.
        return (size > 0 ? (E) heap[largerChild(heap, size, 0, ordering) <= 0 ? 0
                : largerChild(heap, size, 0, ordering)] : null);
    }

    // "First" means the lowest array index, not the smallest element by ordering. Matching uses
    // equals, not the comparator. Stored elements are never null, so a null o does not match under
    // the equals contract.
    public boolean removeFirstOccurrence(Object o) {
        int offset = -1;
        for (int i = 0; i < size; ++i) {
            if (heap[i].equals(o)) {
                offset = i;
                break;
            }
        }
        if (offset >= 0) {
            modCount++;
            removeAt(offset);
            return true;
        }
        return false;
    }

    // Scans from the highest array index; the matching rules are the same as in
    // removeFirstOccurrence.
    public boolean removeLastOccurrence(Object o) {
        int offset = -1;
        for (int i = size - 1; i >= 0; --i) {
            if (heap[i].equals(o)) {
                offset = i;
                break;
            }
        }
        if (offset >= 0) {
            modCount++;
            removeAt(offset);
            return true;
        }
        return false;
    }

    public boolean offer(E e) {
        // modCount moves even when the null check then throws, which invalidates open iterators.
        modCount++;
        if (e == null) {
            throw new NullPointerException();
        }
        final int newSize;
        // grow uses its argument only on overflow. Otherwise it always adds at least 2 slots,
        // which is enough for one more element.
        if ((newSize = size) >= heap.length)
            grow(newSize + 1);
        // size is raised before sifting because swap rejects any index at or beyond size.
        this.size = newSize + 1;
        if (newSize == 0) {
            heap[0] = e;
        } else {
            heap[newSize] = e;
            if (this.ordering == null) {
                siftUp(this.heap, this.size, newSize);
            } else {
                siftUp(this.heap, this.size, newSize, this.ordering);
            }
        }
        return true;
    }

    public E poll() {
        return pollFirst();
    }

    public E peek() {
        return peekFirst();
    }

    // Stack order cannot be kept, because every insertion is placed by priority.
    public void push(E e) {
        throw new UnsupportedOperationException("Cannot use a priority deque as a stack");
    }

    public E pop() {
        throw new UnsupportedOperationException("Cannot use a priority deque as a stack");
    }

    // A null argument never matches, so contains(null) and remove(null) return false.
    private static int indexOf(Object o, Object[] array, int size) {
        if (o != null) {
            for (int i = 0; i < size; ++i) {
                if (o.equals(array[i]))
                    return i;
            }
        }
        return -1;
    }

    @Override
    public boolean remove(Object o) {
        final int i = indexOf(o, heap, size);
        if (i == -1)
            return false;
        modCount++;
        removeAt(i);
        return true;
    }

    @Override
    public boolean contains(Object o) {
        return indexOf(o, heap, size) != -1;
    }

    @Override
    public Object[] toArray() {
        return Arrays.copyOf(heap, size);
    }

    @Override
    public <T> T[] toArray(T[] a) {
        // Per the Collection contract, a longer array gets a null right after the last element.
        final int size = this.size;
        if (a.length < size)
            return Arrays.copyOf(heap, size, (Class<? extends T[]>)a.getClass());
        System.arraycopy(heap, 0, a, 0, size);
        if (a.length > size)
            a[size] = null;
        return a;
    }

    // Supports iterator removal. In ascending order, removeAt fills slot i with the former last
    // element. Unless that element moved up to an ancestor of i, slot i now holds an element that
    // has not been visited yet, so returning true tells the iterator to step back and return it
    // next. In descending order the element moved in came from a higher index that was already
    // visited, so no step back is needed.
    private boolean removeMovedAt(int i, boolean tail) {
        if (!tail && i < size - 1) {
            final Object o = heap[size - 1];
            modCount++;
            removeAt(i);
            // This is a reference comparison: it asks whether this very object moved up, not
            // whether an equal one did.
            if (!sitsAboveSlot(o, i)) {
                return true;
            } else {
                return false;
            }
        } else if (i >= 0) {
            removeAt(i);
        }
        return false;
    }

    private boolean sitsAboveSlot(Object o, int i) {
        for (int a = parentIndex(i); a >= 0; a = parentIndex(a)) {
            if (heap[a] == o) {
                return true;
            }
        }
        return false;
    }

    public Iterator<E> descendingIterator() {
        return new PriorityDequeIterator(true);
    }

    @Override
    public Iterator<E> iterator() {
        return new PriorityDequeIterator(false);
    }

    @Override
    public int size() {
        return size;
    }

    private void grow(int minimumCapacity) {
        // Worked numbers: a capacity of 11 grows to 24, 0 grows to 2 (an empty deque after
        // deserialization), and 64 grows to 96.
        int oldCapacity = heap.length;
        // Double size if small; else grow by 50%
        int newCapacity = oldCapacity + ((oldCapacity < 64) ? (oldCapacity + 2) : (oldCapacity >> 1));
        // overflow-conscious code
        if (newCapacity - (Integer.MAX_VALUE - 8) > 0)
            newCapacity = hugeCapacity(minimumCapacity);
        heap = Arrays.copyOf(heap, newCapacity);
    }

    // Reached only near Integer.MAX_VALUE. A negative minCapacity means size + 1 wrapped around.
    private static int hugeCapacity(int minCapacity) {
        if (minCapacity < 0) // overflow
            throw new OutOfMemoryError();
        return (minCapacity > Integer.MAX_VALUE - 8) ? Integer.MAX_VALUE : Integer.MAX_VALUE - 8;
    }

    @Override
    public void clear() {
        // Nulls the live slots so their elements can be collected; the capacity is kept.
        modCount++;
        for (int i = 0; i < size; ++i) {
            heap[i] = null;
        }
        size = 0;
    }

    public Comparator<? super E> comparator() {
        return ordering;
    }

    private void writeObject(ObjectOutputStream s) throws IOException {
        // Writes size and ordering. The ordering must itself be serializable, or this throws
        // NotSerializableException.
        s.defaultWriteObject();
        // readObject reads this int and discards it, but it must stay in the stream so that the
        // two methods line up.
        final int capacity = Math.max(2, size + 1);
        s.writeInt(capacity);
        for (int i = 0; i < size; ++i) {
            s.writeObject(heap[i]);
        }
    }

    private void readObject(ObjectInputStream s) throws IOException,
            ClassNotFoundException {
        s.defaultReadObject();
        s.readInt();
        // Elements were written in heap order, so copying them back restores a valid heap without
        // re-sifting. The array is sized exactly, so the next offer grows it. modCount restarts at
        // 0 because it is transient.
        heap = new Object[size];
        for (int i = 0; i < size; ++i) {
            heap[i] = s.readObject();
        }
    }


    /**
     * Remove the element at the given index in the heap.
     * @param index index within the heap
     * @return object at the given index
     */
    private E removeAt(int index) {
        // On an empty deque every index fails here with IllegalArgumentException. pollFirst,
        // pollLast and poll therefore check for an empty deque first and return null.
        if (index < 0 || index >= size) {
            throw new IllegalArgumentException();
        }
        E result;
        if (size > 0) {
            result = (E) heap[index];
            size--;
            if (size > 0) {
                // The last element fills the hole; siftUp restores order above index and pushDown
                // restores order below it.
                heap[(index)] = heap[size];
                // Clearing the old tail keeps every slot from size up null, which the child checks
                // rely on.
                heap[(size)] = null;
                if (index < size) {
                    if (this.ordering == null) {
                        siftUp(heap, size, index);
                    } else {
                        siftUp(heap, size, index, this.ordering);
                    }
                }
                pushDown(heap, size, (index), this.ordering);
            } else {
                heap[index] = null;
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * Sift up the item at the given index.  Depending on the level
     * of the node the operation will go up the tree structure in
     * a min-max binary tree.  Looks up the tree until
     * the element reaches an ending location at the root of the
     * tree or no further sifting is needed.
     * @param data The heap to sift up.
     * @param size The logical size of the heap.
     * @param index The index of the item to sift up in the heap.
     */
    private static <T> void siftUp(Object[] data, int size, int index) {
        int parent = parentIndex(index);
        // An element placed on a min level is first compared with its parent, which sits on a max
        // level. If it is larger, it moves to the parent and climbs through the max levels.
        // Otherwise it stays and climbs through the min levels. Either way it then moves only
        // between levels of one parity.
        if (Level.MIN.equals(levelOf(size, index))) {
            if (index > 0 && ((Comparable)data[index]).compareTo(data[parent]) > 0) {
                swap (data, size, index, parent);
                trickleDownMin (data, size, parent);
            } else {
                trickleDownMax (data, size, index);
            }
        } else {
            // Mirror case for a max level. Here "< 1" means "<= 0", so an element equal to its
            // min-level parent also swaps down to the min side.
            if (index > 0 && ((Comparable)data[index]).compareTo(data[parent]) < 1) {
                swap (data, size, index, parent);
                trickleDownMax (data, size, parent);
            } else {
                trickleDownMin (data, size, index);
            }
        }
    }

    /**
     * Sift up the item at the given index.  Depending on the level
     * of the node the operation will go up the tree structure in
     * a min-max binary tree.  Looks up the tree until
     * the element reaches an ending location at the root of the
     * tree or no further sifting is needed.
     * @param data The heap to sift up.
     * @param size The logical size of the heap.
     * @param index The index of the item to sift up in the heap.
     * @param comparator The Comparator to use to compare elements inside the heap.
     */
    private static <T> void siftUp(Object[] data, int size, int index, Comparator<? super T> comparator) {
        int parent = parentIndex(index);
        if (Level.MIN.equals(levelOf(size, index))) {
            if (index > 0 && comparator.compare((T)data[index], (T)data[parent]) > 0) {
                swap (data, size, index, parent);
                trickleDownMin (data, size, parent, comparator);
            } else {
                trickleDownMax (data, size, index, comparator);
            }
        } else {
            if (index > 0 && comparator.compare((T)data[index], (T)data[parent]) < 1) {
                swap (data, size, index, parent);
                trickleDownMax (data, size, parent, comparator);
            } else {
                trickleDownMin (data, size, index, comparator);
            }
        }
    }

    /**
     * Moves the element at indexOfChild up through its grandparents
     * while it compares greater than them.
     * @param data The heap to trickle through.
     * @param size The logical size of the heap.
     * @param indexOfChild The index to start from in the heap.
     */
    private static <T> void trickleDownMin(Object[] data, int size, int indexOfChild) {
        // This climbs while the element is greater than its grandparent, which is the rule for max
        // levels. siftUp calls it only for positions on max levels. The walk ends at depth 0 or 1,
        // where parentIndex(parentIndex(i)) is -1.
        int indexOfGrandparent = parentIndex(parentIndex(indexOfChild));
        while (indexOfGrandparent >= 0
                && ((Comparable)data[indexOfChild]).compareTo(data[indexOfGrandparent]) > 0) {
            swap (data, size, indexOfChild, indexOfGrandparent);
            indexOfChild = indexOfGrandparent;
            indexOfGrandparent = parentIndex(parentIndex(indexOfChild));
        }
    }

    /**
     * Moves the element at indexOfChild up through its grandparents
     * while it compares greater than them.
     * @param data The heap to trickle through.
     * @param size The logical size of the heap.
     * @param indexOfChild The index to start from in the heap.
     * @param comparator The Comparator to use to compare elements inside the heap.
     */
    private static <T> void trickleDownMin(Object[] data, int size, int indexOfChild, Comparator<? super T> comparator) {
        int indexOfGrandparent = parentIndex(parentIndex(indexOfChild));
        while (indexOfGrandparent >= 0
                && comparator.compare((T)data[indexOfChild], (T)data[indexOfGrandparent]) > 0) {
            swap (data, size, indexOfChild, indexOfGrandparent);
            indexOfChild = indexOfGrandparent;
            indexOfGrandparent = parentIndex(parentIndex(indexOfChild));
        }
    }

    /**
     * Moves the element at indexOfChild up through its grandparents
     * while it compares less than or equal to them.
     * @param data The heap to trickle through.
     * @param size The logical size of the heap.
     * @param indexOfChild The index to start from in the heap.
     */
    private static <T> void trickleDownMax(Object[] data, int size, int indexOfChild) {
        // This climbs while the element is no greater than its grandparent, which is the rule for
        // min levels. siftUp calls it only for positions on min levels. On a tie the element moves
        // up.
        int indexOfGrandparent = parentIndex(parentIndex(indexOfChild));
        while (indexOfGrandparent >= 0
                && ((Comparable)data[indexOfChild]).compareTo(data[indexOfGrandparent]) < 1) {
            swap (data, size, indexOfChild, indexOfGrandparent);
            indexOfChild = indexOfGrandparent;
            indexOfGrandparent = parentIndex(parentIndex(indexOfChild));
        }
    }

    /**
     * Moves the element at indexOfChild up through its grandparents
     * while it compares less than or equal to them.
     * @param data The heap to trickle through.
     * @param size The logical size of the heap.
     * @param indexOfChild The index to start from in the heap.
     * @param comparator The Comparator to use to compare elements inside the heap.
     */
    private static <T> void trickleDownMax(Object[] data, int size, int indexOfChild, Comparator<? super T> comparator) {
        int indexOfGrandparent = parentIndex(parentIndex(indexOfChild));
        while (indexOfGrandparent >= 0
                && comparator.compare((T)data[indexOfChild], (T)data[indexOfGrandparent]) < 1) {
            swap (data, size, indexOfChild, indexOfGrandparent);
            indexOfChild = indexOfGrandparent;
            indexOfGrandparent = parentIndex(parentIndex(indexOfChild));
        }
    }

    /**
     * Controls decision to pushDown.  In MinMaxHeap, the root element always resides at a Min level.
     * Gets the level of current and decides which traverse method should be used.
     * @param data The heap to push down.
     * @param size The logical size of the heap.
     * @param current Index of push down starting location.
     * @param comparator The Comparator to use to compare elements inside the heap.
     */
    private static <T> void pushDown(Object[] data, int size, int current, Comparator<? super T> comparator) {
        // The root is on a min level. The level of current decides which rule restores order below
        // it.
        if (Level.MIN.equals(levelOf(size, current))) {
            if (comparator == null) {
                pushDownMinLevel (data, size, current);
            } else {
                pushDownMinLevel (data, size, current, comparator);
            }
        } else {
            if (comparator == null) {
                pushDownMaxLevel (data, size, current);
            } else {
                pushDownMaxLevel (data, size, current, comparator);
            }
        }
    }

    /**
     * Iteratively looks down the tree. Starting from current in the Min level
     * @param data The heap to push down.
     * @param size The logical size of the heap.
     * @param current Index of push down starting location.
     */
    private static <T> void pushDownMinLevel(Object[] data, int size, int current) {
        // Restores a min level: the smallest of current's children and grandchildren should end up
        // at current. A grandchild that is no greater is swapped in. The displaced value, now at
        // k, is swapped with k's max-level parent if it is larger. The walk then continues from k
        // and ends when there is no grandchild, because k is -1.
        while (current >= 0 &&
                (hasLeftChild(data, size, current) || hasRightChild(data, size, current))) {
            final int k = minGrandchild(data, size, current, null);
            final int m = smallerChild(data, size, current, null);
            if (k > 0 && ((Comparable)data[k]).compareTo(data[current]) < 1) {
                swap (data, size, current, k);
                int q = parentIndex(k);
                if (((Comparable)data[k]).compareTo(data[q]) > 0) {
                    swap (data, size, k, q);
                }
            }
            // The smaller child is compared against whatever current holds after the grandchild
            // step. This also covers nodes that have children but no grandchildren.
            if (m > 0 && ((Comparable)data[m]).compareTo(data[current]) < 1) {
                swap (data, size, current, m);
            }
            current = k;
        }
    }

    /**
     * Iteratively looks down the tree. Starting from current in the Min level
     * @param data The heap to push down.
     * @param size The logical size of the heap.
     * @param current Index of push down starting location.
     * @param comparator The Comparator to use to compare elements inside the heap.
     */
    private static <T> void pushDownMinLevel(Object[] data, int size, int current, Comparator<? super T> comparator) {
        while (current >= 0 &&
                (hasLeftChild(data, size, current) || hasRightChild(data, size, current))) {
            final int k = minGrandchild(data, size, current, comparator);
            final int m = smallerChild(data, size, current, comparator);
            if (k > 0 && comparator.compare((T)data[k], (T)data[current]) < 1) {
                swap (data, size, current, k);
                int q = parentIndex(k);
                if (comparator.compare((T)data[k], (T)data[q]) > 0) {
                    swap (data, size, k, q);
                }
            }
            if (m > 0 && comparator.compare((T)data[m], (T)data[current]) < 1) {
                swap (data, size, current, m);
            }
            current = k;
        }
    }

    /**
     * Iteratively looks down the tree. Starting from current in the Max level
     * @param data The heap to push down.
     * @param size The logical size of the heap.
     * @param current Index of push down starting location.
     */
    private static <T> void pushDownMaxLevel(Object[] data, int size, int current) {
        // Max-level counterpart: the largest of current's children and grandchildren should end up
        // at current. A value moved down to a grandchild is swapped with its min-level parent if
        // it is no greater than that parent.
        while (current >= 0 &&
                (hasLeftChild(data, size, current) || hasRightChild(data, size, current))) {
            final int k = maxGrandchild(data, size, current, null);
            final int m = largerChild(data, size, current, null);
            if (k > 0 && ((Comparable)data[k]).compareTo(data[current]) > 0) {
                swap (data, size, current, k);
                int q = parentIndex(k);
                if (((Comparable)data[k]).compareTo(data[q]) < 1) {
                    swap (data, size, k, q);
                }
            }
            if (m > 0 && ((Comparable)data[m]).compareTo(data[current]) > 0) {
                swap (data, size, current, m);
            }
            current = k;
        }
    }

    /**
     * Iteratively looks down the tree. Starting from current in the Max level
     * @param data The heap to push down.
     * @param size The logical size of the heap.
     * @param current Index of push down starting location.
     * @param comparator The Comparator to use to compare elements inside the heap.
     */
    private static <T> void pushDownMaxLevel(Object[] data, int size, int current, Comparator<? super T> comparator) {
        while (current >= 0 &&
                (hasLeftChild(data, size, current) || hasRightChild(data, size, current))) {
            final int k = maxGrandchild(data, size, current, comparator);
            final int m = largerChild(data, size, current, comparator);
            if (k > 0 && comparator.compare((T)data[k], (T)data[current]) > 0) {
                swap (data, size, current, k);
                int q = parentIndex(k);
                if (comparator.compare((T)data[k], (T)data[q]) < 1) {
                    swap (data, size, k, q);
                }
            }
            if (m > 0 && comparator.compare((T)data[m], (T)data[current]) > 0) {
                swap (data, size, current, m);
            }
            current = k;
        }
    }

    /**
     * Returns the level of index in total of elements (elementsInHeap) by iterating rows until
     * index fits. Even rows are Min levels, Odd are Max levels.
     * @param elementsInHeap logical size of the heap storing the total number of elements so far
     * @param index target index to seek level
     * @return The MinMax level of index.
     */
    private static Level levelOf(int elementsInHeap, int index) {
        // Depth is found by adding level widths 1, 2, 4, ... until the running total passes index.
        // Even depths are min levels and odd depths are max levels. For index 5 the totals are 1,
        // 3, 7, so the loop stops at depth 2, a min level. The loop is capped by elementsInHeap,
        // so an empty heap always reports MIN.
        int c = 0, r = 0;
        for (; c < elementsInHeap; ++c) {
            r += Math.pow(2, c);
            if (index - r < 0)
                break;
        }
        return c % 2 == 0 ? Level.MIN : Level.MAX;
    }

    /**
     * Whether the given index in the heap has a left child.
     * @param data The heap to test.
     * @param size The logical size of the heap.
     * @param index The index to test in the heap.
     * @return Whether the given index in the heap has a left child.
     */
    private static boolean hasLeftChild(Object[] data, int size, int index) {
        // Tests for null as well as for size; slots from size up are kept null.
        int leftChildIndex = leftChildIndex(index);
        return leftChildIndex < size && data[leftChildIndex] != null;
    }

    /**
     * Whether the given index in the heap has a right child.
     * @param data The heap to test.
     * @param size The logical size of the heap.
     * @param index The index to test in the heap.
     * @return Whether the given index in the heap has a right child.
     */
    private static boolean hasRightChild(Object[] data, int size, int index) {
        int rightChildIndex = rightChildIndex(index);
        return rightChildIndex < size && data[rightChildIndex] != null;
    }

    /**
     * Calculates the index of the parent of a child in the heap.
     * @param index the index of the child.
     * @return the index of the parent.
     */
    private static int parentIndex(int index) {
        // The root returns -1, so grandparent lookups for indices 0, 1 and 2 give -1 and stop the
        // climb. Example: index 9 has parent 4 and grandparent 1.
        return index > 0 ? (index - 1) / 2 : -1;
    }

    /* Returns an array of both data's node elements and indices.
     * data[0][0] = left child
     * data[1][0] = index of data[0][0]
     * data[0][1] = right child
     * data[1][1] = index of data[0][1]
     */
    private static Object[][] children(Object[] data, int size, int index) {
        Object[][] ret = new Object[2][2];
        int leftChildIndex = leftChildIndex(index);
        int rightChildIndex = rightChildIndex(index);
        if (hasLeftChild(data, size, index)) {
            ret[0][0] = data[leftChildIndex];
            ret[1][0] = leftChildIndex;
        }
        if (hasRightChild(data, size, index)) {
            ret[0][1] = data[rightChildIndex];
            ret[1][1] = rightChildIndex;
        }
        return ret;
    }

    /**
     * Finds the smaller child index of a node in array form.
     * @param data The heap to test in.
     * @param size The logical size of the heap.
     * @param index The index to test in the heap.
     * @param comparator The Comparator to use to compare elements inside the heap.
     * @return the index of the smaller child
     */
    private static <T> int smallerChild(Object[] data, int size, int index, Comparator<? super T> comparator) {
        // children leaves a slot of row 0 null where that child is missing. Elements are never
        // null, so null alone marks absence. On a tie the left child is picked.
        Object[][] kids = children(data, size, index);
        int ret;
        if (kids[0][0] == null && kids[0][1] == null) {
            ret = -1;
        } else if (kids[0][0] == null) {
            ret = (Integer) kids[1][1];
        } else if (kids[0][1] == null) {
            ret = (Integer) kids[1][0];
        } else {
            if (comparator == null) {
                if (((Comparable) kids[0][0]).compareTo(kids[0][1]) < 1) {
                    ret = (Integer) kids[1][0];
                } else {
                    ret = (Integer) kids[1][1];
                }
            } else {
                if (comparator.compare((T) kids[0][0], (T) kids[0][1]) < 1) {
                    ret = (Integer) kids[1][0];
                } else {
                    ret = (Integer) kids[1][1];
                }
            }
        }
        return ret;
    }

    /**
     * Finds the larger child index of a node in array form.
     * @param data The heap to test in.
     * @param size The logical size of the heap.
     * @param index The index to test in the heap.
     * @param comparator The Comparator to use to compare elements inside the heap.
     * @return the index of the larger child
     */
    private static <T> int largerChild(Object[] data, int size, int index, Comparator<? super T> comparator) {
        // On a tie the right child is picked. Returns -1 when there are no children.
        Object[][] kids = children(data, size, index);
        int ret;
        if (kids[0][0] == null && kids[0][1] == null) {
            ret = -1;
        } else if (kids[0][0] == null) {
            ret = (Integer) kids[1][1];
        } else if (kids[0][1] == null) {
            ret = (Integer) kids[1][0];
        } else {
            if (comparator == null) {
                if (((Comparable) kids[0][0]).compareTo(kids[0][1]) > 0) {
                    ret = (Integer) kids[1][0];
                } else {
                    ret = (Integer) kids[1][1];
                }
            } else {
                if (comparator.compare((T) kids[0][0], (T) kids[0][1]) > 0) {
                    ret = (Integer) kids[1][0];
                } else {
                    ret = (Integer) kids[1][1];
                }
            }
        }
        return ret;
    }

    /**
     * Gets the grandchildren of index in data as a 2x4 array. Row 0 holds the
     * grandchild elements (left-left, left-right, right-left, right-right) and
     * row 1 holds their indices; missing grandchildren stay null.
     * @param data The heap to get the grandchildren from.
     * @param size The logical size of the heap.
     * @param index The index to test in the heap.
     * @return a 2x4 array that contains the grandchildren of a node and their indices
     */
    private static Object[][] grandchildren(Object[] data, int size, int index) {
        Object[][] ret = new Object[2][4];
        int leftChildIndex = leftChildIndex(index);
        int rightChildIndex = rightChildIndex(index);
        int leftLeftChildIndex = leftChildIndex(leftChildIndex);
        int leftRightChildIndex = rightChildIndex(leftChildIndex);
        int rightLeftChildIndex = leftChildIndex(rightChildIndex);
        int rightRightChildIndex = rightChildIndex(rightChildIndex);
        if (hasLeftChild(data, size, index)) {
            if (hasLeftChild(data, size, leftChildIndex)) {
                // left left child
                ret[0][0] = data[leftLeftChildIndex];
                ret[1][0] = leftLeftChildIndex;
            }
            if (hasRightChild(data, size, leftChildIndex)) {
                // left right child
                ret[0][1] = data[leftRightChildIndex];
                ret[1][1] = leftRightChildIndex;
            }
        }
        if (hasRightChild(data, size, index)) {
            if (hasLeftChild(data, size, rightChildIndex)) {
                // right left child
                ret[0][2] = data[rightLeftChildIndex];
                ret[1][2] = rightLeftChildIndex;
            }
            if (hasRightChild(data, size, rightChildIndex)) {
                // right right child
                ret[0][3] = data[rightRightChildIndex];
                ret[1][3] = rightRightChildIndex;
            }
        }
        return ret;
    }

    /**
     * Returns the index of the smallest grandchild. Uses the array form of grandchildren and
     * returns the smallest entry of the array. Returns -1 if it has no grandchildren.
     * @param data The heap to get the grandchildren from.
     * @param size The logical size of the heap.
     * @param index The index to test in the heap.
     * @param comparator The Comparator to use to compare elements inside the heap.
     * @return the index of the smallest grandchild in the array form
     */
    private static <T> int minGrandchild(Object[] data, int size, int index, Comparator<? super T> comparator) {
        // Scans the four grandchild slots and skips nulls. On a tie the earlier slot wins. Returns
        // -1 when there are no grandchildren, which ends the pushDown loops.
        int ret;
        Object[][] grandkids = grandchildren(data, size, index);
        Object minElement = grandkids[0][0];
        Object smallestIndex = grandkids[1][0];
        for (int i = 1; i < grandkids[0].length; ++i) {
            if (minElement == null) {
                minElement = grandkids[0][i];
                smallestIndex = grandkids[1][i];
            } else if (grandkids[0][i] != null) {
                if (comparator == null) {
                    if (((Comparable) minElement).compareTo(grandkids[0][i]) > 0) {
                        minElement = grandkids[0][i];
                        smallestIndex = grandkids[1][i];
                    }
                } else {
                    if (comparator.compare((T) minElement, (T) grandkids[0][i]) > 0) {
                        minElement = grandkids[0][i];
                        smallestIndex = grandkids[1][i];
                    }
                }
            }
        }
        if (smallestIndex != null) {
            ret = (Integer) smallestIndex;
        } else {
            ret = -1;
        }
        return ret;
    }

    /**
     * Returns the index of the biggest grandchild. Uses the array form of grandchildren and
     * returns the biggest entry of the array. Returns -1 if it has no grandchildren.
     * @param data The heap to get the grandchildren from.
     * @param size The logical size of the heap.
     * @param index The index to test in the heap.
     * @param comparator The Comparator to use to compare elements inside the heap.
     * @return the index of the largest grandchild in the array form
     */
    private static <T> int maxGrandchild(Object[] data, int size, int index, Comparator<? super T> comparator) {
        // Same scan as minGrandchild, but for the largest. On a tie the earlier slot wins.
        int ret;
        Object[][] grandchildren = grandchildren(data, size, index);
        Object maxElement = grandchildren[0][0];
        Object greatestIndex = grandchildren[1][0];
        for (int i = 1; i < grandchildren[0].length; ++i) {
            if (maxElement == null) {
                maxElement = grandchildren[0][i];
                greatestIndex = grandchildren[1][i];
            } else if (grandchildren[0][i] != null) {
                if (comparator == null) {
                    if (((Comparable) maxElement).compareTo(grandchildren[0][i]) < 0) {
                        maxElement = grandchildren[0][i];
                        greatestIndex = grandchildren[1][i];
                    }
                } else {
                    if (comparator.compare((T) maxElement, (T) grandchildren[0][i]) < 0) {
                        maxElement = grandchildren[0][i];
                        greatestIndex = grandchildren[1][i];
                    }
                }
            }
        }
        if (greatestIndex != null) {
            ret = (Integer) greatestIndex;
        } else {
            ret = -1;
        }
        return ret;
    }

    private static void swap(Object[] data, int size, int index1, int index2) {
        // Bounds are checked against the logical size, not the array length.
        if (index1 < 0 || index1 >= size
                || index2 < 0 || index2 >= size) {
            throw new IllegalArgumentException();
        }
        Object temp = data[index1];
        data[index1] = data[index2];
        data[index2] = temp;
    }

    private static int leftChildIndex(int parentIndex) {
        return (2 * parentIndex + 1);
    }

    /**
     * Calculates the index of the right child of a parent in the heap.
     * @param parentIndex the index of the parent.
     * @return the index of the right child.
     */
    private static int rightChildIndex(int parentIndex) {
        // 2 * (p + 1) equals 2p + 2, the slot right after the left child.
        return (2 * (parentIndex + 1));
    }
}
