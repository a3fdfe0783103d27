/*
 * reset returns an IPersistable, so callers can chain reset().persist().
 */
package com.briridor.virtuososdk.internal.interfaces;

public interface IResettable {
	IPersistable reset();
}
