/*
 * Implementers write out their own state when persist is called.
 */
package com.briridor.virtuososdk.internal.interfaces;

public interface IPersistable {
	void persist();
}
