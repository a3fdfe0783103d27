package com.briridor.virtuososdk.manager;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.briridor.virtuososdk.client.drm.LicenseManager;
import com.briridor.virtuososdk.database.impl.provider.EventInstance;
import com.briridor.virtuososdk.database.impl.provider.File;
import com.briridor.virtuososdk.database.impl.provider.FileSegment;
import com.briridor.virtuososdk.database.impl.provider.RootManifest;
import com.briridor.virtuososdk.interfaces.toolkit.InterfaceFactory;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoContentBox;
import com.briridor.virtuososdk.internal.interfaces.IEngVEvent;
import com.briridor.virtuososdk.service.VirtuosoService;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

/**
 * Deletes downloaded files on a background thread. Each pass is rebuilt from the database, and at
 * most one such pass runs at a time.
 */
public class FileManager implements FileDeletionListener
{
	/**
	 * Reasons for file deletion
	 */
	public static int DELETION_REASON_REMOTE = 1;
	public static int DELETION_REASON_INTERNAL = 2;
	public static int DELETION_REASON_USER = 0;
	
	
	
    public static final class DeletionResponse
    {
    	public final static int INVALID = 0;
    	public final static int NOT_WRITABLE = 1;
    	public final static int NO_FILE = 2;
    	public final static int NO_PATH = 3;
    	public final static int FAILURE = 4;
    	public final static int SUCCESS = 5;
    	
    	private DeletionResponse() {}
    }
    
    /**
     * Simple class for structuring deletion objects.
     * 
     * 
     *
     */
    public class FileDeletionObject
    {
    	/**
    	 * mState holds contentState, which decides the cleanup: 0 updates the row, 1, 2 and 4
    	 * delete the records, 3 marks the row removed.
    	 */
    	public int mId = -1;
    	public int mStatus = 0;
    	public String mAuthority = null;
    	public String mFileName = null;
    	public String mUuid = null;
    	public Context mContext = null;
    	public boolean mNotify = false;
    	public int mDeleteReason = FileManager.DELETION_REASON_USER;
    	public int mState = 0;
    	public boolean mOnCompleteSetRemoved = true;
    	public String mAssetId = null;
    	
    }
	
	private final Context context;
	private final String authority;
	FileDeletionThread deletionThread;
	final Object deletionLock;
	boolean rerun = false;
	DeletionObserver observer;
	
	/**
	 * Constructor for File Manager Class.
	 * 
	 *
	 */
	public FileManager(Context ctx, String authority)
	{
		this.context = ctx;
		this.authority = authority;
		deletionLock = new Object();
		observer = new DeletionObserver();
	}
	
	/**
	 * Register content observer for ASSETS/DELETION EVENT
	 */
	public void registerContentObserver()
	{
		if(observer != null)
			observer.register();
	}
	
	/**
	 * UnRegister the content observer from ASSETS/DELTION EVENT.
	 */
	public void unregisterContentObserver()
	{
		if(observer != null)
			observer.unregister();
	}
	
	
	/**
	 * Method responsible for searching through the database each time a delete is detected
	 * to see if any files exist that need to be deleted.  The content table is queried for
	 * entries that are not removed but have an error or a non okay content state, and for
	 * removed entries whose content state is 1, 2 or 4.
	 * 
	 * @return Array containing the results of the query.
	 */
	private FileDeletionObject[] queryDeletionObjects()
	{
		FileDeletionObject obj = null;
		Cursor c = null;
		
		List<FileDeletionObject> array = new ArrayList<FileManager.FileDeletionObject>();
		try
		{			
			// Picks rows that are live but have errorType 11 or a non-zero state, and removed rows
			// in state 1, 2 or 4.
			c = context.getContentResolver().query(Uri.parse("content://"+authority+"/content"),
					new String[]{"_id","uuid","filePath","errorType","contentState","assetId"},
					"( removed=0 AND ( errorType=11 OR contentState!=0 )) OR (removed=1 AND ( contentState=2 OR contentState=1 OR contentState=4))",
					null,null);
			if(c != null)
			{
				c.moveToFirst();
				while(!c.isAfterLast())
				{
					obj = new FileDeletionObject();
					obj.mAuthority = authority;
					obj.mContext = context;
					obj.mFileName = c.getString(2);
					obj.mId = c.getInt(0);
					int state = c.getInt(4);
					// State 2 maps to a remote delete and state 4 to an internal one. Anything
					// else, including state 1 and the live-row states, counts as a user delete.
					if(state == 2)
						obj.mDeleteReason = DELETION_REASON_REMOTE;
					else if(state == 4)
						obj.mDeleteReason = DELETION_REASON_INTERNAL;
					else
						obj.mDeleteReason = DELETION_REASON_USER;

					obj.mNotify = true;
					obj.mUuid = c.getString(1);
					obj.mStatus = c.getInt(3);
					obj.mState = c.getInt(4);
					if(state == 0)
						obj.mOnCompleteSetRemoved = false;
					obj.mAssetId = c.getString(5);
					
					array.add(obj);
					CnCLogger.Log.i("Found and created deletion object for file at " + obj.mFileName);
					
					c.moveToNext();
				}
			}
		}
		finally
		{
			if (c!=null && !c.isClosed())
			{
				c.close();
			}
		}
		
		
		// When the cursor is null or empty this returns an empty array, never null.
		return array.toArray(new FileDeletionObject[0]);
	}
	
	
	/**
	 * Main routine called when either a content observer on URN indicates changes to assets
	 * are pending or when another deletion process has completed.
	 */
	public void remove()
	{	
		FileDeletionObject[] array;
		CnCLogger.Log.i("Starting remove().");
		synchronized(deletionLock)
		{
			CnCLogger.Log.i("Passed mDeletionLock in remove().");
			// While a pass is running, or a rerun is already pending, this only asks for one more
			// pass. deleteComplete then starts it with a fresh query, so rows changed in the
			// meantime are picked up.
			if(deletionThread != null || rerun)
			{
				CnCLogger.Log.i("Already have a file deletion thread or mRerun is true.  Setting mRerun to true and returning.");
				rerun = true;
				return;
			}
			else
			{
				CnCLogger.Log.i("Calling remove(DeletionObjects[], force).");
				array = queryDeletionObjects();
                startDeletion(array, false);
			}		
		}
		CnCLogger.Log.i("Exited mDeletionLock in remove()");		
	}
	
	/**
	 * Deletes the the object passed in as a Single DeletionObject.
	 * @param obj - DeletionObject containing the file to be removed, and associated meta data.
	 */
	public void remove(FileDeletionObject obj)
	{
		CnCLogger.Log.i("Starting remove(DeletionObject).");
		synchronized(deletionLock)
		{
			CnCLogger.Log.i("Passed mDeletionLock in remove(DeletionObject.  Calling remove(DeletionObjects,force).");
			FileDeletionObject[] array = {obj};
			// A forced deletion runs at once on its own thread and is not recorded as
			// deletionThread. Its completion is ignored by listener.
			startDeletion(array,true);
		}
		CnCLogger.Log.i("Exited mDeletionLock in remove(DeletionObject).");
	}
	
	
	/**
	 * Notification from itemDeleted callback for a single object.
	 */
	@Override
	public void itemDeleted(int status, FileDeletionObject obj)
	{
		CnCLogger.Log.d("Deletion completed with "+status);
		
		if(obj != null)
		{
			//get rid of keys as needed
			LicenseManager lm = new LicenseManager();
			
			// Callbacks come from deletion threads, so this can run on several threads at once.
			switch(status)
			{
				case(DeletionResponse.INVALID):
				{
					CnCLogger.Log.w("Invalid deletion request for "+obj.mId + " at " + obj.mFileName);
				}
				break;
				case(DeletionResponse.NO_PATH):
				{
					CnCLogger.Log.w("No path provided for "+obj.mId);
				}
				//falls through to the common handling
				case(DeletionResponse.SUCCESS):
				case(DeletionResponse.NOT_WRITABLE):
				case(DeletionResponse.NO_FILE):
				{
					boolean removeFromDb;
					// The state 0 branch never deletes rows. The assert fails if
					// mOnCompleteSetRemoved is true, which is that field's default;
					// queryDeletionObjects clears it for state 0 rows.
					if(obj.mState == 0)
					{
						//don't remove from the database - we'll update the states
						Assert.assertFalse("CONTENT STATE OKAY - but wanting to set removed??",obj.mOnCompleteSetRemoved);
						removeFromDb = true;
					}
					else if(obj.mState == 1 || obj.mState == 2 || obj.mState == 4)
					{
						//remove from the database & keys
						removeFromDb = deleteFromDb2(obj.mId,obj.mUuid);
						if(removeFromDb)
						{
							CnCLogger.Log.d("deletion okay registering event");
							//get rid of the keys
							lm.withAssetId(obj.mUuid);
							// Keys are removed under both the uuid and the assetId.
							lm.removeKeys(context);
							lm.withAssetId(obj.mAssetId);
							lm.removeKeys(context);
							
							
							//register this as a remote/internal/manual delete event
							EventInstance ei = new EventInstance(context,authority);
							IEngVEvent event = null;
							event = InterfaceFactory.virtuosoEvent("asset_delete",obj.mAssetId);
							if(obj.mDeleteReason == DELETION_REASON_REMOTE)
								event.setData("remote");
							else if(obj.mDeleteReason == DELETION_REASON_INTERNAL)
								event.setData("internal");
							else
								event.setData("user");

							ei.addEvent(event);
						}
					}
					else if (obj.mState == 3)
					{
						// Expired rows are only flagged as removed. The method returns early, so
						// the deleted broadcast below is never sent for them.
						markRemoved2(obj.mId);
						//remove  keys
						
						lm.withAssetId(obj.mUuid);
						lm.removeKeys(context);
						lm.withAssetId(obj.mAssetId);
						lm.removeKeys(context);
						
						if(obj.mNotify)
						{

							Bundle bundle = new Bundle();
							bundle.putString("com.briridor.virtuososdk.client.pckg", authority);
							bundle.putInt("_id", obj.mId);
							CommonUtil.Broadcasts.sendBroadcastWithContext(authority + ".virtuoso.intent.action.ASSET_EXPIRED", bundle,context, VirtuosoContentBox.ClientMessageReceiver.class,VirtuosoService.ServiceMessageReceiver.class);
						}
						return;
					}
					else
					{	
						removeFromDb = true;
						CnCLogger.Log.e("Invalid contentstate of "+obj.mState + " for "+obj.mId);
					}
					
					// State 0 and unknown states send the deleted broadcast without touching the
					// database.
					if(removeFromDb && obj.mNotify)
					{
						Bundle bundle = new Bundle();
						bundle.putString("com.briridor.virtuososdk.client.pckg", authority);
						bundle.putInt("_id", obj.mId);
						bundle.putString("assetId", obj.mAssetId);
						bundle.putString("uuid", obj.mUuid);
						CommonUtil.Broadcasts.sendBroadcastWithContext(authority + ".virtuoso.intent.action.ASSET_DELETED", bundle, context, VirtuosoService.ServiceMessageReceiver.class,VirtuosoContentBox.ClientMessageReceiver.class);
					}
				}
				break;
				case(DeletionResponse.FAILURE):
				{
					CnCLogger.Log.w("deletion failed for "+obj.mId + " requesting new delete");
					// A failed deletion of state 0 is retried as the one recorded pass: at once when
					// none is running, else by the rerun that the running pass then makes. Other
					// states wait for a full query pass.
					if(obj.mState == 0)
						this.startDeletion(new FileDeletionObject[]{obj}, false);
					else
						this.remove();
					return;
				}
				default:
				{
					CnCLogger.Log.w("Unhandled deletion response code " + status);
				}
			}
				
		}
		else
		{
			//we will need to start a new deletion pass
			CnCLogger.Log.e("Cannot complete deletion for a null object");
		}
	}
	
	
	/**
	 * startDeletion - method used to spawn a new FileDeletionThread for the specified list of objects.
	 * 
	 * If the incoming forced flag is true then a new thread is started right away with the listener
	 * as the callback.  The deletionThread is untouched.
	 * 
	 * If the incoming forced flag is false this will check if deletionThread is null.  If it is then a new deletionThread is
	 * launched with the current FileManager class as the callback.  If it is not null, then it will indicate that a thread needs
	 * to be re-run after the current one finishes.
	 * 
	 * @param array containing DeletionObjects to be deleted.
	 * @param forced - set to true if these are to be deleted immediately without waiting for (or recording) the deletionThread
	 */
	private void startDeletion(FileDeletionObject[] array, boolean forced)
	{
		synchronized(deletionLock)
		{
			// When a pass is already running, a non-forced call only sets rerun, and the array it
			// was given is dropped.
			if(deletionThread != null&& forced == false)
				rerun = true;
			else
			{
				rerun = false;
				
				CnCLogger.Log.i("Removing files objects from disk: ");
				FileDeletionThread mThread = new FileDeletionThread((forced) ? listener : this);
				
				mThread.setDeletionObjects(array);
				
				if(!forced)
					deletionThread = mThread;
				mThread.start();
				
					
			}
		}
	}

	
	
	/**
	 * Callback from FileDeletionThread indicating continuation of file management deletion events.
	 */
	@Override
	public void deleteComplete()
	{
		CnCLogger.Log.i("Starting deleteComplete().");
		synchronized(FileManager.this.deletionLock)
		{
			CnCLogger.Log.i("Passed mDeletionLock in deleteComplete().");
			FileManager.this.deletionThread = null;
			// This runs while still holding deletionLock, which is reentrant, and deletionThread
			// is already null, so remove() starts the next pass right away.
			if(FileManager.this.rerun)
			{
				CnCLogger.Log.i("mRerun is set.  Resetting mRerun to false and calling remove()");
				FileManager.this.rerun = false;
				FileManager.this.remove();
				
			}
		}
		CnCLogger.Log.i("finished deleteComplete().");
	}
	
	
	//sets the removed flag on the row through the silent update URI
	private void markRemoved2(int id)
	{
		try
		{
		// The silentupdate path sets the removed flag; whether observers are notified depends on
		// that provider path.
		Uri mUri = Uri.parse("content://" + authority + "/internal/silentupdate");

		ContentResolver rslv = context.getContentResolver();
        CnCLogger.Log.d("attempting set removed flag on " + id);
        ContentValues values = new ContentValues();
        values.put("removed", 1);
        Uri rowUri = ContentUris.withAppendedId(mUri, id);
        // A failed update is only logged, and the key removal that follows still goes ahead.
        int num = rslv.update(rowUri, values, null, null);
        CnCLogger.Log.d("set removed on " + num);
		} catch(Exception e){CnCLogger.Log.e("markRemoved(): issue ",e);}
	
	}
	
	//deletes the segments, root manifest records and the file row; true if any segment or file row was deleted
	private boolean deleteFromDb2(int id, String uuid)
	{
		int segNum, root,file = 0;
		boolean isOkay = false;
		try
		{
			ContentResolver rslv = context.getContentResolver();
			
			CnCLogger.Log.d("attempting to delete segments for " + uuid);
			//first we remove the segments
			String whereClause = "parentUuid=?";
			String args[] = {uuid};
			segNum = rslv.delete(FileSegment.SegmentColumns.CONTENT_URI(authority), whereClause, args);
			CnCLogger.Log.d("deleted "+segNum + " segments from the db.");
			
			//then clean up the root manifest table
			CnCLogger.Log.d("attempting to delete from root manifest " + uuid);
			// The same args array is reused with the same uuid.
			whereClause = "uuid=?";
			args[0] = uuid;
			root = rslv.delete(RootManifest.RootManifestColumns.CONTENT_URI(authority), whereClause, args);
			CnCLogger.Log.d("deleted "+root + " records from root");
			
			//then remove link to main/index
			CnCLogger.Log.d("attempting to delete " + uuid);
			whereClause = "_id=" + id;
			file = rslv.delete(File.FileColumns.CONTENT_URI(authority), whereClause, null);
			CnCLogger.Log.d("deleted "+file + " from db.");
			
			// A root manifest delete alone does not count as success. Any exception also yields
			// false, even if earlier deletes went through.
			if(segNum+file > 0)
				isOkay = true;
				
			
		} catch(Exception e){CnCLogger.Log.e("deleteFromDb(): delete issue " , e);}
		
		
		return isOkay;
	}
	
	
	/**
	 * Callback used for forced deletions.  Item results are passed on to this FileManager,
	 * completion is ignored.
	 */
	FileDeletionListener listener = new FileDeletionListener()
	{

		@Override
		public void itemDeleted(int status, FileDeletionObject obj) 
		{
			FileManager.this.itemDeleted(status, obj);
			
		}

		@Override
		public void deleteComplete() {}
	
	};
	
	
	
	private class DeletionObserver extends ContentObserver
	{

		public DeletionObserver() {
			// A null handler delivers onChange on the thread that sends the notification, so
			// remove() runs there.
			super(null);
		}
		
		@Override
		public void onChange(boolean selfChange, Uri uri)
		{
			CnCLogger.Log.i("deletion observer received on Change.");
			FileManager.this.remove();
		}

		@Override
		public void onChange(boolean selfChange)
		{
			onChange(selfChange,null);
		}
		
		void register()
		{
			CnCLogger.Log.i("registering deletion observer.");
			// Passing true also delivers changes for URIs under /assets/deletion.
			context.getContentResolver().registerContentObserver(Uri.parse("content://"+authority + "/assets/deletion"),true,this);
			
		}
		
		
		
		void unregister()
		{
			CnCLogger.Log.i("unregistering deletion observer.");
			context.getContentResolver().unregisterContentObserver(this);
		}
	}
}
