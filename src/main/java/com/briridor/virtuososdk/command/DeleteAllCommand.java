/*
 * Removes all downloaded asset data for one provider authority. execute needs init to have run
 * first, so that context and authority are set. It deletes asset rows through a URI chosen by
 * switchMode, then root manifest rows. It then removes every license key, clears both outstanding
 * download tables, and finally empties the media root directory on disk through deleteRecursively.
 */
package com.briridor.virtuososdk.command;

import android.net.Uri;
import android.text.TextUtils;

import com.briridor.virtuososdk.client.drm.LicenseManager;
import com.briridor.virtuososdk.database.impl.provider.OutstandingDownloadEnds;
import com.briridor.virtuososdk.database.impl.provider.OutstandingDownloadsRemoved;
import com.briridor.virtuososdk.database.impl.provider.RootManifest;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.File;

public class DeleteAllCommand extends AbstractCommand {

	final boolean switchMode;
	
	public DeleteAllCommand(boolean switchMode) {
		super();
		this.switchMode = switchMode;
	}
	
	@Override
	public void execute() {
		// switchMode chooses between the /assets/switch_delete and /assets/delete paths of the
		// same authority.
		Uri url = Uri.parse("content://"+authority+ (switchMode ? "/assets/switch_delete" : "/assets/delete"));
        int cnt = context.getContentResolver().delete(url, null, null);
        CnCLogger.Log.d("Removed assets from db: " + cnt);
        cnt = context.getContentResolver().delete(RootManifest.RootManifestColumns.CONTENT_URI(authority), null, null);
        CnCLogger.Log.d("Removed root records from db: " + cnt);
        LicenseManager.getInstance(context).removeAllKeys(context);
        context.getContentResolver().delete(OutstandingDownloadEnds.Columns.CONTENT_URI(authority), null, null);
        context.getContentResolver().delete(OutstandingDownloadsRemoved.Columns.CONTENT_URI(authority), null, null);
        String path = CommonUtil.Directory.getMediaRoot(context);
		// An empty media root path skips disk cleanup, while a missing path or a plain file is
		// only logged.
		if(!TextUtils.isEmpty(path)){
			File file = new File(path);
			if(file.exists()){
				if(file.isDirectory()){
					// Only the contents are removed; the root directory itself is kept.
					deleteRecursively(file);
				} else {
					CnCLogger.Log.w("Not the root directory: "+ path);
				}
			} else {
				CnCLogger.Log.w("File deletion failed for: "+ path);
			}
		}
	}

	/**
	 * Delete all files within a directory. All contained files and child directories are also deleted.
	 * @param path the directory whose contents are deleted
	 */
	private void deleteRecursively(File path) {
		File files[] = path.listFiles();
		// listFiles gives null when the path is not a directory or cannot be read, so there is
		// nothing to delete.
		if(files == null){
			return;
		}
		for(int f=0; f < files.length; f++){
			String deletePath = files[f].getPath();
			if(files[f].isDirectory()){
				// Children go first because File.delete fails on a directory that still has
				// entries.
				deleteRecursively(files[f]);
			}
			if(!files[f].delete()){
				CnCLogger.Log.w("File deletion failed for: "+ deletePath);
			} else {
				CnCLogger.Log.i("File deletion succeeded for: "+ deletePath);
			}
		}
	}
}
