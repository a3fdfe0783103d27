package com.briridor.virtuososdk.internal.interfaces.concurrent;

import java.util.List;

/**
 * A task with an identifier and the identifiers of the tasks that must complete before it runs.
 */
public interface IDependancyRunnable<D> {

	/**
	 * Other tasks name this value in their dependency lists to wait for this task.
	 */
	D TaskIdentifier();

	/**
	 * Identifiers are matched against TaskIdentifier() of the other tasks.
	 */
	List<D> TaskDependancies();
}
