package com.briridor.virtuososdk.monitor;

import android.os.Environment;

/**
 * The state of the external storage, read again on each {@link #update()}.
 */
public final class ExternalStorageInfo {

	private static final ExternalStorageInfo instance = new ExternalStorageInfo();

	private boolean mounted;
	private boolean writable;

	private ExternalStorageInfo() {
		// Read once when the class loads; later changes are seen only after update().
		update();
	}

	public static ExternalStorageInfo getInstance() {
		return instance;
	}

	public synchronized void update() {
		String state = Environment.getExternalStorageState();
		// Read-only media counts as mounted but not writable.
		mounted = Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
		writable = Environment.MEDIA_MOUNTED.equals(state);
	}

	public synchronized boolean isMounted() {
		return mounted;
	}

	public synchronized boolean isWritable() {
		return writable;
	}
}
