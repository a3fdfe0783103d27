/*
 * Lazily creates and shares one Otto event bus whose handlers are enforced to run on the main
 * thread.
 */
package com.dravetec.core.utils;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class BusProvider {
	private static Bus bus;

	public static final String TAG = "BusProvider";

	public static Bus getInstance() {
		if (bus == null) {
			bus = new Bus(ThreadEnforcer.MAIN);
		}
		return bus;
	}
}
