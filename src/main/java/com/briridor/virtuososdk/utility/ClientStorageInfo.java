package com.briridor.virtuososdk.utility;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.StatFs;

import com.briridor.virtuososdk.database.impl.provider.RegistryInstance;
import com.briridor.virtuososdk.database.impl.provider.Settings;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.File;

/**
 * How much the SDK may still store: the free space of the media root less the headroom setting,
 * and, when a maximum storage is set, no more than that maximum less what the assets already use.
 * Sizes in the settings are in MB; {@link #getAvailable()} is in bytes.
 */
public class ClientStorageInfo {

	private final String authority;
	private final Context context;
	private final RegistryInstance registry;
	private final Settings settings;
	private double available;
	private double used;

	public ClientStorageInfo(String authority, Context context, RegistryInstance registry, Settings settings) {
		this.authority = authority;
		this.context = context.getApplicationContext();
		this.registry = registry;
		this.settings = settings;
		update();
	}

	/** Reads the free space and the space the assets use again. */
	public synchronized void update() {
		double free = freeBytes();
		used = usedBytes();
		// e.g. 5000 MB free with 500 MB headroom allows 4500 MB.
		double allowed = free - CommonUtil.toBytes((double) settings.getHeadroom());
		long maxStorage = settings.getMaxStorageAllowed();
		// A maximum of zero or less means no maximum applies.
		if (maxStorage > 0) {
			// With a 2000 MB maximum and 1800 MB used, 200 MB remain; the smaller limit wins.
			allowed = Math.min(allowed, CommonUtil.toBytes((double) maxStorage) - used);
		}
		// Never negative: headroom above the free space, or use above the maximum, gives 0.
		available = Math.max(0, allowed);
	}

	/** The bytes that downloads may still use. */
	public synchronized double getAvailable() {
		return available;
	}

	/** The bytes the assets use. */
	public synchronized double getUsed() {
		return used;
	}

	private double freeBytes() {
		String root = CommonUtil.Directory.getRootOrNull(context);
		File dir = root != null ? new File(root) : context.getFilesDir();
		// Walks up to the nearest existing directory, since the media root may not be created yet.
		while (dir != null && !dir.exists()) {
			dir = dir.getParentFile();
		}
		if (dir == null) {
			return 0;
		}
		try {
			StatFs stat = new StatFs(dir.getPath());
			return (double) stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		} catch (IllegalArgumentException e) {
			return dir.getUsableSpace();
		}
	}

	private double usedBytes() {
		double total = 0;
		Cursor c = null;
		try {
			// Sums currentSize over all rows; a failed query counts as nothing used.
			c = context.getContentResolver().query(Uri.parse("content://" + authority + "/content"),
					new String[]{"currentSize"}, null, null, null);
			while (c != null && c.moveToNext()) {
				total += c.getDouble(0);
			}
		} catch (Exception e) {
			CnCLogger.Log.w("Could not read the storage used: " + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return total;
	}
}
