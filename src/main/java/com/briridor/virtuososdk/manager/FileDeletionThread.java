package com.briridor.virtuososdk.manager;

import android.text.TextUtils;

import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.File;

/**
 * Deletes the files (or asset directories) of a set of deletion objects on its own thread and
 * reports each result, then the end of the pass, to its listener.
 */
class FileDeletionThread extends Thread {

	private final FileDeletionListener listener;
	/**
	 * Starts empty, so a run before setDeletionObjects() only reports deleteComplete().
	 */
	private FileManager.FileDeletionObject[] objects = new FileManager.FileDeletionObject[0];

	FileDeletionThread(FileDeletionListener listener) {
		super("FileDeletionThread");
		this.listener = listener;
	}

	void setDeletionObjects(FileManager.FileDeletionObject[] objects) {
		// A null array becomes empty so run() never iterates null.
		this.objects = objects == null ? new FileManager.FileDeletionObject[0] : objects;
	}

	@Override
	public void run() {
		try {
			for (FileManager.FileDeletionObject obj : objects) {
				int result;
				try {
					result = delete(obj);
				} catch (SecurityException e) {
					CnCLogger.Log.w("cannot delete " + obj.mFileName, e);
					result = FileManager.DeletionResponse.NOT_WRITABLE;
				}
				listener.itemDeleted(result, obj);
			}
		} finally {
			// The listener hears the end of the pass even when a deletion or a listener call
			// throws.
			listener.deleteComplete();
		}
	}

	static int delete(FileManager.FileDeletionObject obj) {
		// Checks run in this order; the first that fails decides the response.
		if (obj == null || obj.mId < 0) {
			return FileManager.DeletionResponse.INVALID;
		}
		if (TextUtils.isEmpty(obj.mFileName)) {
			return FileManager.DeletionResponse.NO_PATH;
		}
		File file = new File(obj.mFileName);
		if (!file.exists()) {
			return FileManager.DeletionResponse.NO_FILE;
		}
		File parent = file.getParentFile();
		// Deleting needs write access to the parent directory; a path with no parent skips this
		// check.
		if (parent != null && !parent.canWrite()) {
			return FileManager.DeletionResponse.NOT_WRITABLE;
		}
		return deleteRecursively(file) ? FileManager.DeletionResponse.SUCCESS : FileManager.DeletionResponse.FAILURE;
	}

	private static boolean deleteRecursively(File file) {
		// listFiles() can return null on an I/O error; the delete is then still attempted.
		File[] children = file.isDirectory() ? file.listFiles() : null;
		boolean ok = true;
		if (children != null) {
			for (File child : children) {
				// &= keeps deleting the remaining children after one fails.
				ok &= deleteRecursively(child);
			}
		}
		// The directory is deleted last, once emptied; its delete is tried even if a child failed.
		return file.delete() && ok;
	}
}
