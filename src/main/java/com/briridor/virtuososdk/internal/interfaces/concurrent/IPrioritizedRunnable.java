package com.briridor.virtuososdk.internal.interfaces.concurrent;

import java.util.Comparator;

/**
 * A runnable with a priority; executors order their queue by {@link #priority()} (larger first)
 * and then by {@link #unEqualizer()}.
 */
public interface IPrioritizedRunnable<T> extends Runnable, Comparable<IPrioritizedRunnable<T>>, Comparator<IPrioritizedRunnable<T>> {

	/**
	 * Compared first; only tasks with equal values reach the unEqualizer() tie-break.
	 */
	int priority();

	/** Breaks ties between equal priorities; the larger value goes first. */
	int unEqualizer();
}
