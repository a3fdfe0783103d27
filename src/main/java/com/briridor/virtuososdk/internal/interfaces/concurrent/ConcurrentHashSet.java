package com.briridor.virtuososdk.internal.interfaces.concurrent;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Set backed by ConcurrentHashMap keys; the map rejects null elements with NullPointerException.
 */
public class ConcurrentHashSet<E> extends AbstractSet<E>
	implements Set<E>
{
	/**
	 * Shared placeholder value; a set member is simply any key present in the map.
	 */
	private static final Object PRESENT = new Object();
	private transient ConcurrentHashMap<E,Object> map;
	
	/**
	 * Constructs a new, empty set; the backing <tt>ConcurrentHashMap</tt> instance has
	 * default capacity (16) and load factor (0.75).
	 */
	public ConcurrentHashSet()
	{
	    map = new ConcurrentHashMap<E,Object>();
	}

	/**
	 * Constructs a new set containing the elements in the specified
	 * collection.  The <tt>ConcurrentHashMap</tt> is created with an initial
	 * capacity sufficient to contain the elements in the specified collection.
	 *
	 * @param c the collection whose elements are to be placed into this set
	 * @throws NullPointerException if the specified collection is null
	 */
	public ConcurrentHashSet(Collection<? extends E> c)
	{
	    // Sizes the map for the collection at load 0.75, with a minimum of 16; for example, 30
	    // elements give 30/0.75 + 1 = 41.
	    map = new ConcurrentHashMap<E,Object>(Math.max((int) (c.size()/.75f) + 1, 16));
	    addAll(c);
	}

	/**
	 * Constructs a new, empty set; the backing <tt>ConcurrentHashMap</tt> instance has
	 * the specified initial capacity and the specified load factor.
	 *
	 * @param      initialCapacity   the initial capacity of the hash map
	 * @param      loadFactor        the load factor of the hash map
	 * @throws     IllegalArgumentException if the initial capacity is less
	 *             than zero, or if the load factor is nonpositive
	 */
	public ConcurrentHashSet(int initialCapacity, float loadFactor)
	{
	    map = new ConcurrentHashMap<E,Object>(initialCapacity, loadFactor);
	}

	/**
	 * Constructs a new, empty set; the backing <tt>ConcurrentHashMap</tt> instance has
	 * the specified initial capacity and default load factor (0.75).
	 *
	 * @param      initialCapacity   the initial capacity of the hash table
	 * @throws     IllegalArgumentException if the initial capacity is less
	 *             than zero
	 */
	public ConcurrentHashSet(int initialCapacity)
	{
	    map = new ConcurrentHashMap<E,Object>(initialCapacity);
	}

	/**
	 * Returns an iterator over the elements in this set.  The elements
	 * are returned in no particular order.
	 *
	 * @return an Iterator over the elements in this set
	 */
	public Iterator<E> iterator()
	{
	    // The iterator is weakly consistent and does not throw ConcurrentModificationException.
	    return ((AbstractMap<E,Object>) map).keySet().iterator();
	}

	/**
	 * Returns the number of elements in this set (its cardinality).
	 *
	 * @return the number of elements in this set (its cardinality)
	 */
	public int size()
	{
	    return map.size();
	}

	/**
	 * Returns <tt>true</tt> if this set contains no elements.
	 *
	 * @return <tt>true</tt> if this set contains no elements
	 */
	public boolean isEmpty()
	{
	    return map.isEmpty();
	}

	/**
	 * Returns <tt>true</tt> if this set contains the specified element.
	 *
	 * @param o element whose presence in this set is to be tested
	 * @return <tt>true</tt> if this set contains the specified element
	 */
	public boolean contains(Object o)
	{
	    return map.containsKey(o);
	}

	/**
	 * Adds the specified element to this set if it is not already present.
	 * If this set already contains the element, the call leaves the set
	 * unchanged and returns <tt>false</tt>.
	 *
	 * @param e element to be added to this set
	 * @return <tt>true</tt> if this set did not already contain the specified
	 * element
	 */
	public boolean add(E e)
	{
	    // put returns null only when the key was absent, so adding a duplicate returns false.
	    return map.put(e, PRESENT)==null;
	}

	/**
	 * Removes the specified element from this set if it is present.
	 * Returns <tt>true</tt> if the set contained the specified element
	 * (or equivalently, if the set changed as a result of the call).
	 *
	 * @param o object to be removed from this set, if present
	 * @return <tt>true</tt> if the set contained the specified element
	 */
	public boolean remove(Object o)
	{
	    // Every stored value is PRESENT, so this is true exactly when a key was removed.
	    return map.remove(o)==PRESENT;
	}

	/**
	 * Removes all of the elements from this set.
	 * The set will be empty after this call returns.
	 */
	public void clear()
	{
	    map.clear();
	}
}
