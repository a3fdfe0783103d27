package com.briridor.virtuososdk.internal.interfaces.util;

/**
 * Code that can be passed around and called with arbitrary arguments.
 */
public interface CallableCode<T> {

		/**
		 * The arguments are untyped, so the caller and the implementation must agree on their
		 * count, order and types.
		 */
		public T call(Object... param);
		
	}
