package com.briridor.virtuososdk.internal.interfaces.concurrent;

/**
 * A runnable with a name for the executors' logs.
 */
public interface INamedRunnable<T> extends Runnable {

	String Name();

	/** The object that does the work. */
	T Runnable();

	/**
	 * The asset a runnable works on, if any.
	 */
	final class AssetDescriptor {
		public final int id;
		public final String uuid;

		public AssetDescriptor(int id, String uuid) {
			this.id = id;
			this.uuid = uuid;
		}

		@Override
		public String toString() {
			// For id 7 and uuid "u1" this gives "asset 7 (u1)"; a null uuid prints as "null".
			return "asset " + id + " (" + uuid + ")";
		}
	}
}
