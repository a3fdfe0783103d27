package com.briridor.virtuososdk.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.briridor.virtuososdk.database.impl.provider.FileSegment;
import com.briridor.virtuososdk.database.impl.provider.RegistryInstance;
import com.briridor.virtuososdk.database.impl.provider.RootManifest;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.File;

/**
 * Background thread that checks that what is recorded in the database matches what is physically on the file system
 */
public class IntegrityManager extends Thread {
	
	private Context context;
	
	private String authority;
	
	private static final String[] FILE_PROJECTION = new String[] {
		"_id", "filePath", "uuid"
	};
	
	/**
	 * Shared across all instances, so the 30 minute throttle applies process-wide; zero means no
	 * scan has run yet and the first run always proceeds.
	 */
	private static long lastRunTime = 0; 
	
	public IntegrityManager(Context context, String authority) {		
		CnCLogger.Log.i("IntegrityManager: constructing"); 
		this.context = context.getApplicationContext();
		this.authority = authority;
	}

	
	@Override
	public void run() {
		// Only run the integrity check at most once every 30 minutes
		
		final long now = System.currentTimeMillis();
		// The window is 30 * 60 * 1000 = 1,800,000 ms. The timestamp is set before the scan, so a
		// scan that is still in progress also blocks new ones.
		if ( ((now - lastRunTime) < 30 * 60 * 1000) && (lastRunTime != 0) ) {
			return;
		}
		
		lastRunTime = now;
		
		CnCLogger.Log.i("Integrity scan: Start");
		RegistryInstance registry = RegistryInstance.getInstance(context.getContentResolver(), authority);
		// Blocks this thread until the registry is loaded, because the base destination path comes
		// from it. An interrupt is only logged and the wait goes on.
		while (!registry.isLoaded()) {
			try {
				CnCLogger.Log.d("Integrity manager waiting on registry");
				Thread.sleep(1000);		// wait to start until registry loaded				
			} catch (InterruptedException e) {
				CnCLogger.Log.w("Integrity manager wait failed");
			}
		}
		
		String desiredRootPath= registry.GetRegistryBaseDestinationPath(context);		
		CnCLogger.Log.d("Retrieved Base Destination Path : " + desiredRootPath);
		
		// check for any fragments in the database that should be deleted
		deleteOrphanedFragments();
			
		removeOrphanedFiles(desiredRootPath);
		CnCLogger.Log.i("Integrity scan: Stop");
	}
	
	/**
	 * Method to delete unused files from the file system
	 */
	private void removeOrphanedFiles(String destPath) {		
		
		// With no base path there is nothing to scan, so the database-side check below is skipped
		// too.
		if(TextUtils.isEmpty(destPath))
			return;
		
		android.content.ContentResolver cr = context.getContentResolver();
		
		File dest = new File(destPath);
		File[] files = dest.listFiles();
		
		// nothing to do
		if(files == null)
			return;
		for(File f: files) {
			Cursor c = null;
			try {
				String path = f.getAbsolutePath();
				// Directory entries are stored with a trailing slash, so the lookup must add one
				// to match the filePath column exactly.
				if ( f.isDirectory() )
					path += "/";
				c = cr.query(com.briridor.virtuososdk.database.impl.provider.File.FileColumns.CONTENT_URI(authority), FILE_PROJECTION, "filePath=?", new String[]{path}, null);
				if(c == null || c.getCount() == 0) {
					boolean deleted = false;
					CnCLogger.Log.i("deleting orphaned content: " + f.toString());
					if ( f.isFile() ) {
						deleted = f.delete();
					} else if ( f.isDirectory() ) {
						// File.delete() will not delete a directory that is not empty,
						// so remove its contents first.
						File[] hlsFiles = f.listFiles();
						// Only one level is emptied; a nested subdirectory stays, and then the
						// parent delete fails and is logged.
						if ( hlsFiles != null && hlsFiles.length > 0 ) {
							for ( File hlsFile: hlsFiles )
								hlsFile.delete();
						}
						deleted = f.delete();
					}
					if(!deleted) {
						CnCLogger.Log.w("delete failed: " + path  );
					}
				}
			}
			finally{
				if(c != null) {
					c.close();
				}			
			}			
		}
		
		
		// now check the integrity of what we have in the database.  For any item that is in the downloaded state
		// confirm that the file does exist
		Cursor c = null;
		try 
		{
			String[] projection = new String[] {
					"_id",
					"filePath", 
					"uuid"
					};
			// Selects only finished, non-pending records in content state 0 and excludes error
			// type 11, so records in those states are never removed here.
			String where = "pending=0 AND errorType != 11 AND contentState=0";
			
			c = cr.query(com.briridor.virtuososdk.database.impl.provider.File.FileColumns.CONTENT_URI(authority), projection, where, null, null);
			
			if(c != null && c.getCount() > 0) {
				c.moveToFirst();
				
				do {
					String uuid = c.getString(c.getColumnIndex("uuid"));
					String filePath = c.getString(c.getColumnIndex("filePath"));
					int id = c.getInt(c.getColumnIndex("_id"));
					
					CnCLogger.Log.i("Checking to see if downloaded item at " + filePath + " still exists on disk.");
					
					// get a file object, confirm that it exists, if it does not
					// we need to remove this item from the database.
					File file = new File(filePath);
					if(!file.exists()) {
						// remove this item from the database
						CnCLogger.Log.i("Downloaded content was deleted, but database item still exists.  Deleting database item.");
						// Observers are notified only when at least one segment or file row was
						// actually deleted.
						if(!deleteFromDb3(id, uuid)) {
							CnCLogger.Log.w("delete from db failed for uuid: " + uuid);
						} else {
							// Notify observers of the change
							Uri uri = Uri.parse("content://" + authority + "/assets/downloaded");
					        context.getContentResolver().notifyChange(uri,null);
						}
					}
				} while (c.moveToNext());	
			}
		}
		finally {
			if(c != null)
				c.close();
		}
	}
	
	private boolean deleteFromDb3(int id, String uuid) {
		try {
			
			ContentResolver cr = context.getContentResolver();
			
			CnCLogger.Log.d("attempting to delete segments for " + uuid);
			int c = cr.delete(FileSegment.SegmentColumns.CONTENT_URI(authority), "parentUuid=?", new String[]{uuid});
			CnCLogger.Log.d("deleted " + c + " segments from the db.");
			
			CnCLogger.Log.d("attempting to delete from root manifest " + uuid);
            int r = cr.delete(RootManifest.RootManifestColumns.CONTENT_URI(authority), "uuid=?",  new String[]{uuid});
            CnCLogger.Log.d("deleted " + r + " records from root");
            
			CnCLogger.Log.d("attempting to delete " + uuid);
			// The root manifest count r is logged but does not affect the result; only segment and
			// file row deletions count as success.
			int d = cr.delete(com.briridor.virtuososdk.database.impl.provider.File.FileColumns.CONTENT_URI(authority), "_id=" + id, null);
			CnCLogger.Log.d("deleted " + d + " from db.");
			
			// Any exception from the provider is logged and reported as a failure rather than
			// stopping the scan.
			if((c + d) > 0)
				return true;
			return false;
		} catch(Exception e) {
			CnCLogger.Log.e("deleteFromDb(): delete issue " , e);		
			return false;
		}
	}

	private void deleteOrphanedFragments(){
    	try {
    		ContentResolver cr = context.getContentResolver();
    		// Provider errors are logged and swallowed so the file system scan still runs.
    		final int deleted = cr.delete(FileSegment.SegmentColumns.ORPHANED_FRAGMENT_URI(authority), null, null);
    		if ( deleted != 0 )
        		CnCLogger.Log.w("Deleted orphaned fragments from database: " + deleted);
    	}
    	catch ( Exception ex ){
    		CnCLogger.Log.e("Exception caught while doing orphaned segment checks ", ex);
    	}
    }
}
