package com.briridor.virtuososdk.internal.interfaces.concurrent;

/**
 * Plain run contract, without the checked exceptions of Callable.
 */
public interface ICNCRunnable {

	/**
	 * Runs the command
	 */
	public void run();
	
}
