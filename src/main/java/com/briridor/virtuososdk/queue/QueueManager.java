package com.briridor.virtuososdk.queue;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;

import com.briridor.virtuososdk.client.IAsset;
import com.briridor.virtuososdk.client.IFile;
import com.briridor.virtuososdk.client.IIdentifier;
import com.briridor.virtuososdk.database.impl.provider.Feed;
import com.briridor.virtuososdk.database.impl.provider.File;
import com.briridor.virtuososdk.database.impl.provider.Settings;
import com.briridor.virtuososdk.interfaces.toolkit.Assets;
import com.briridor.virtuososdk.internal.interfaces.IEngVFile;
import com.briridor.virtuososdk.subscriptions.ISubscriptionsService;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.util.List;

/** Scans unqueued feeds items to queue */
public class QueueManager {

    public static final String QUEUE_MANAGER_THREAD_NAME = "Queue Manager";
    private static boolean testDataEnabled = false;

    /** The thread for the scan */
    private QueueScanThread queueThread;

    private Context context;
    private String authority;

    /**
     *  Creates a queue manager.
     *
     *  @param  context Context of the application.
     *  @param  authority The content authority associated with the database.
     */
    public QueueManager(Context context, String authority) {
        this.context = context;
        this.authority = authority;
    }

    /**
     *  Initiates a scan for new feed items to download.
     *  Only runs if there's a subscriptions service bound
     */
    public synchronized void scan() {
        // At most one scan thread runs at a time; a scan requested while one is running is
        // dropped, not queued.
        if (queueThread == null) {
            queueThread = new QueueScanThread(context, authority, new ScanCallback() {
                @Override
                public synchronized void onScanFinished() {
                    queueThread = null;
                }
            });
            queueThread.start();
        }
    }

    /**
     * Internal callback interface, notified when a scan has finished.
     */
    private interface ScanCallback {
        public abstract void onScanFinished();
    }

    /**
     * Thread used to scan the feeds and move their deferred items into the download queue
     */
    static class QueueScanThread extends java.lang.Thread {

        private Context context;
        private String authority;
        private ScanCallback callback;
        private Settings settings = null;
        private Assets assets = null;
        private final String[] projection = null;
        /**
         * Neither projection nor enabled is ever set to another value; a null projection asks the
         * provider for all columns.
         */
        private final boolean enabled = false;

        // Subscription Service
        private ISubscriptionsService subscriptionsService;
        private ServiceConnection serviceConnection;
        private volatile boolean bound;

        /**
         * Creates a thread used to manage moving objects between the queues
         * @param context Context for managing db access
         * @param authority Authority of the provider
         * @param callback Callback notified when the scan has finished.
         */
        public QueueScanThread(Context context, String authority, ScanCallback callback) {
            this.context = context;
            this.authority = authority;
            this.callback = callback;
        }

        public void run() {

            // bindSubscriptionService also creates settings and assets, which the feed loop needs;
            // returning here skips the finally block, so the callback is never called and
            // queueThread stays set, blocking later scans.
            if (!bindSubscriptionService())
            {
                CnCLogger.Log.d("No subscription service found, not processing queue");
                return;
            }
            // Blocks until onServiceConnected sets bound, so subscriptionsService is non-null when
            // items are queued.
            waitForBinding();

            // seed the database with some fake data
            if (testDataEnabled) {
                addTestData2();
            }

			/*
			 *  Now iterate over all the parent list items to queue up the items in the list
			 */
            CnCLogger.Log.i("Scanning unqueued root list");
            notifyScanState(false);
            ContentResolver resolver = context.getContentResolver();
            Cursor feedCursor = null;
            try {
                final String feedSelection = null;
                final String[] feedSelectionArgs = null;
                final String order = "creationTime ASC";
                feedCursor = resolver.query(Feed.FeedColumns.CONTENT_URI(authority), projection, feedSelection, feedSelectionArgs, order);
                if (feedCursor != null && feedCursor.getCount() > 0) {
                    feedCursor.moveToFirst();
                    do {
                        // process single feed
                        String id = feedCursor.getString(feedCursor.getColumnIndex("feedUuid"));
                        int maxItems = feedCursor.getInt(feedCursor.getColumnIndex("maxItems"));
                        // A stored -1 means the global subscription limit from settings applies.
                        if (maxItems == -1) {
                            // -1 value indicates to use the setting for the max subscription items allowed.
                            maxItems = settings.getMaxAssetsForSubscriptions();
                        }
                        CnCLogger.Log.i("Max items set to: " + maxItems);
                        int _canAutoDelete = feedCursor.getInt(feedCursor.getColumnIndex("deleteItems"));
                        boolean canAutoDelete = settings.getCanAutoDeleteForSubscriptions();
                        // deleteItems is tri-state: 0 forces off, 1 forces on, any other value
                        // keeps the settings default.
                        if (_canAutoDelete == 0) {
                            canAutoDelete = false;
                        }
                        else if (_canAutoDelete == 1) {
                            canAutoDelete = true;
                        }
                        int deleteItemsBeforeDownload = feedCursor.getInt(feedCursor.getColumnIndex("deleteItemsAfter"));
                        int isSequential = feedCursor.getInt(feedCursor.getColumnIndex("downloadSequentially"));
                        CnCLogger.Log.i("Delete items set to: " + _canAutoDelete + ", sequential: " + isSequential + ", canDelete: " + canAutoDelete + ", predelete: " + deleteItemsBeforeDownload);
                        // deleteItemsAfter of 0 turns pre-deletion on, so the stored flag is
                        // inverted when passed.
                        processFeed2(id, maxItems, canAutoDelete, (0 == deleteItemsBeforeDownload), isSequential == 1);
                        CnCLogger.Log.i("processed pending items in feed ID: "+id);

                        // update the pendingItems flag from the remaining deferred items.
                        List<IIdentifier> deferred = assets.getDeferredFeedFiles().getList(id);
                        // Re-reads the deferred list after processing, so the flag reflects only
                        // the items still left unqueued.
                        Feed.Transaction.markPendingItems(context, authority, id, !deferred.isEmpty());

                    } while (feedCursor.moveToNext());
 
                }
            } finally {

                if (feedCursor != null) {
                    feedCursor.close();
                }
                // Release the Service connection
                if (serviceConnection != null) {
                    // The service is unbound on every exit from the try, including exceptions, so
                    // the connection is not leaked.
                    context.unbindService(serviceConnection);
                    subscriptionsService = null;
                    bound = false;
                }
                if (callback != null) {
                    // Called even after a failure so QueueManager can start a later scan.
                    callback.onScanFinished();
                }
                CnCLogger.Log.i("Finished scanning unqueued root list");
                notifyScanState(true);
            }
        }

        /**
         * A single feed item to process
         * <p>
         * @param feedUuid The feed to process
         * @param maxItems The maximum number of items to keep in a managed feed
         * @param autoDelete boolean indicating if we are to delete (true) or not (false) items in the feed we are not storing
         * @param deleteItemsBeforeDownload flag indicating we should delete the queued/downloaded items to place the new items in the queue.
         * @param isSequential flag indicating the feed list may return items in series across multiple calls.
         *
         */
        private void processFeed2(String feedUuid, int maxItems, boolean autoDelete, boolean deleteItemsBeforeDownload, boolean isSequential) {

            CnCLogger.Log.i("processFeed(" + feedUuid + ")- maxItems:" + maxItems + ", autoDelete: " + autoDelete + ", deleteItemsBeforeDownload: " + deleteItemsBeforeDownload + ", isSequential: " + isSequential);
            List<IIdentifier> deferredList  = assets.getDeferredFeedFiles().getList(feedUuid);

            final int deferredCount = deferredList.size();
            CnCLogger.Log.i("For feedUuuid: " + feedUuid + ", deferredCount = " + deferredCount);

            // if we received more items than allowed, we apply the max size limit
            // immediately to the incoming feed list before processing anything else.
            if (deferredCount > maxItems) {
                CnCLogger.Log.i("Received a larger number of new assets than max for the feed.");
                while (deferredList.size() > maxItems) {
                    IAsset item = (IAsset) deferredList.remove((isSequential)?deferredList.size()-1:0);
                    CnCLogger.Log.i("removed from deferred listing item: " + item.getAssetId());
                    if (!isSequential) {
                        CnCLogger.Log.i("Not a sequntial feed. deleting old item: " + item.getAssetId());
                        deleteAsset(item);
                    }
                }
            }
            List<IIdentifier> availableList = assets.getManagedFeedFiles().getDownloadedList(feedUuid);

            // Delete any downloaded list items if we can auto delete, and the number of available files exceeds the max number of items.
            if (autoDelete) {
                CnCLogger.Log.i("For feedUuuid" + feedUuid + " deleteItemsAfterDownload: can delete downloaded size = " + availableList.size());
                // Removes the oldest downloaded items from the head until at most maxItems remain,
                // e.g. 7 downloaded with a max of 5 deletes two.
                while (availableList.size() > maxItems) {
                    IIdentifier item = availableList.remove(0);
                    deleteAsset(item);
                }
            } else {
                CnCLogger.Log.i("For feedUuuid" + feedUuid + " deleteItemsAfterDownload: cannot auto delete");
            }


            // retrieve current list to determine the total feed items to download.
            // Note: downloaded list may have changed if content was removed in the above call
            List<IIdentifier> queuedList = assets.getManagedFeedFiles().getQueuedList(feedUuid);
            // Re-read because the deletions above may have changed the downloaded list.
            availableList = assets.getManagedFeedFiles().getDownloadedList(feedUuid);

            // If we have deferred items, we need to determine how many to keep in
            // the managed feed, and populate the queue pool.
            if (deferredList.size() > 0) {
                int deferredSize = deferredList.size();
                int totalItems = deferredSize + availableList.size() + queuedList.size();

                // Can delete items and we are over the limit.
                if (autoDelete && totalItems > maxItems) {

                    // there may be some items which we need to pre delete in order to fit the new item(s) in
                    // we still need to be within scope of the maximum defined for this feed
                    if (deleteItemsBeforeDownload) {
                        // pre delete downloaded items first.
                        while ((availableList.size() > 0) && (totalItems > maxItems)) {
                            IAsset itemToDelete = (IAsset) availableList.remove(0);
                            CnCLogger.Log.i("For feedUuuid" + feedUuid + " pre deleting downloaded asset: " + itemToDelete.getAssetId());
                            deleteAsset(itemToDelete);
                            // Recomputed after each deletion so the loop stops as soon as the feed
                            // fits, e.g. 3 deferred, 2 queued, 4 downloaded with a max of 5
                            // deletes four downloaded items.
                            totalItems = deferredSize + Math.max(0, queuedList.size()) + availableList.size();
                        }
                        // queued items can be deleted if not a sequential feed.
                        while (!isSequential && (queuedList.size() > 0) && (totalItems > maxItems)) {
                            IAsset itemToDelete = (IAsset) queuedList.remove(0);
                            CnCLogger.Log.i("For feedUuuid" + feedUuid + " pre deleting queued asset: " + itemToDelete.getAssetId());
                            deleteAsset(itemToDelete);
                            totalItems = deferredSize + Math.max(0, queuedList.size()) + Math.max(0, availableList.size());
                        }

                        // finally, if we are still above the limit, there isn't room for the feed data
                        if (totalItems > maxItems)
                        {
                            CnCLogger.Log.i("For feedUuuid" + feedUuid + " pre deleted what we can. can not add more yet");
                            // If everything deletable is gone and the feed still exceeds the
                            // limit, nothing new is queued this pass.
                            deferredList.clear();
                        }

                    } else {
                        // not pre deleting downloaded items: delete from the queued items,
                        // then trim the deferred items.
                        while (!isSequential && (queuedList.size() > 0) && (totalItems > maxItems)) {
                            IAsset itemToDelete = (IAsset) queuedList.remove(0);
                            CnCLogger.Log.i("For feedUuuid" + feedUuid + " pre deleting queued asset: " + itemToDelete.getAssetId());
                            deleteAsset(itemToDelete);
                            totalItems = deferredSize + Math.max(0, queuedList.size()) + Math.max(0, availableList.size());
                        }

                        if (totalItems > maxItems)
                        { // can still delete some deferred items in this case.
                            // Trims deferred items down to the number of downloaded items before
                            // checking the queued-plus-deferred limit below.
                            while ((deferredList.size() > availableList.size())) // trim the deferred list down to the size of the downloaded list.
                            {
                                // candidate for removal
                                IAsset deleteItem = (IAsset) deferredList.remove((isSequential) ? (deferredList.size() - 1) : 0);
                                if (!isSequential) {
                                    CnCLogger.Log.i("Not a sequntial feed. 2 deleting older item : " + deleteItem.getAssetId());
                                    deleteAsset(deleteItem);
                                }
                            }

                            // Only queued and deferred items count here; downloaded ones are not
                            // included in this check.
                            while ((deferredList.size() > 0) && (queuedList.size() + deferredList.size() > maxItems))
                            {
                                // candidate for removal
                                IAsset deleteItem = (IAsset) deferredList.remove((isSequential) ? (deferredList.size() - 1) : 0);
                                if (!isSequential) {
                                    CnCLogger.Log.i("Not a sequntial feed. 3 deleting older item : " + deleteItem.getAssetId());
                                    deleteAsset(deleteItem);
                                }
                            }
                        }
                        totalItems = availableList.size() + queuedList.size() + deferredList.size();
                    }
                }
                // Cannot delete items, but can enqueue some more
                else if (totalItems > maxItems && queuedList.size() + availableList.size() < maxItems) {
                    int itemsToKeep = maxItems - (queuedList.size() + availableList.size());
                    while (deferredList.size() > itemsToKeep) {
                        IAsset deleteItem = (IAsset) deferredList.remove((isSequential) ? (deferredList.size() - 1) : 0);
                        if (!isSequential) {
                            CnCLogger.Log.i("Not a sequntial feed. 4 deleting older item : " + deleteItem.getAssetId());
                            deleteAsset(deleteItem);
                        }
                    }
                    totalItems = availableList.size() + queuedList.size() + deferredList.size();
                }
                // Not keeping any of them
                else if (totalItems > maxItems) {
                    CnCLogger.Log.i("CANNOT KEEP ANY ITEMS");
                    deferredList.clear();
                    totalItems = availableList.size() + queuedList.size() + deferredList.size();
                }
                // Keeping all of them
                else {
                    CnCLogger.Log.i("Keeping all items in deferred list");
                    totalItems = availableList.size() + queuedList.size() + deferredList.size();
                }

                // An error has occurred somewhere
                if (totalItems > maxItems) {
                    CnCLogger.Log.e("Feed " + feedUuid + " has more items than max! - " + totalItems);
                }
            }

            // the remaining deferred items are now put in the queue.
            CnCLogger.Log.i("Attempting to add items to queue for Feed " + feedUuid + " downloaded: " + availableList.size() + " queued: " + queuedList.size() + " deferred: " + deferredList.size());
            for (IIdentifier item : deferredList) {
                CnCLogger.Log.i("For feedUuuid: " + feedUuid + ", adding item:" + ((IAsset) item).getAssetId());
                try {
                    // The service may replace the item before it is queued; on failure the
                    // original item is queued anyway.
                    item = subscriptionsService.willQueueIdentifier(item);
                } catch (RemoteException e) {
                    CnCLogger.Log.e("Could not call into subscriptionsService", e);
                } catch (Exception e) {
                    CnCLogger.Log.e("Caught an exception calling into subscription service", e);
                }

                assets.getQueue().add((IAsset) item);
            }

        }

        /**
         * Returns whether the deletion succeeded; callers ignore the result, so a failed delete
         * does not stop trimming.
         */
        private boolean deleteAsset(IIdentifier id) {
            boolean ok = false;
            try {
                assets.internalDelete(id.getId());
                ok = true;
            } catch (Exception ignored) {
                // deletion failures are ignored
            }
            return ok;
        }


        /******************************************************************************************
         *
         * Subscription Service related methods below
         *
         * ****************************************************************************************
         */
        public boolean bindSubscriptionService() {

            // Returns false if already set up, so a second call on the same thread does not
            // rebind.
            if (settings != null && assets != null) {
                return false;
            }

            settings = Settings.getInstance(context, authority);
            assets = new Assets(context, authority);

            // Connection to the Service
            serviceConnection = new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    subscriptionsService = ISubscriptionsService.Stub.asInterface(service);
                    bound = true;
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    bound = false;
                    subscriptionsService = null;
                }
            };

            // Is there a subscriptions service?
            Class<?> serviceClass = CommonUtil.appsSubscriptionServiceClass(context);
            if (serviceClass == null)
            {
                // no service available so we're just exiting for now.
                CnCLogger.Log.i("No Subscriptions Service - exiting");
                return false;
            }

            // Create an intent for connecting to the server
            Intent serviceIntent = new Intent(context, serviceClass);
            // flag the intent to be for the manager service
            serviceIntent.setAction(authority + ".MANAGE_SUBSCRIPTIONS");

            // start the service
            return context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        private void waitForBinding() {
            // Loops with no timeout and swallows interrupts, so the thread waits until the service
            // connects.
            while (!bound) {
                try {
                    CnCLogger.Log.i("Waiting on Subscription Service binding");
                    Thread.sleep(100);
                } catch (InterruptedException e) { }
            }
        }

        private void notifyScanState(boolean b) {
        }


        /** test method to seed the database */

        private void addTestData2()
        {
            CnCLogger.Log.w("addTestData(): This needs to be turned off in a release build");

            ContentValues feedItem = new ContentValues();
            feedItem.put("feedUuid", "test_entry");
            feedItem.put("bitRate", -1);
            feedItem.put("deleteItems", -1);
            feedItem.put("maxItems", -1);
            feedItem.put("pendingItems", 1);
            feedItem.put("udpateTime", 0);

            ContentResolver resolver = context.getContentResolver();
            try {
                Uri uri = resolver.insert(Feed.FeedColumns.CONTENT_URI(CommonUtil.getAuthority(context)), feedItem);
                CnCLogger.Log.d("insert " + uri);
                IFile item = assets.createFileAsset("http://www.yahoo.com", "abc", "","");
                ((IEngVFile)item).setAutoCreated(true);
                ((IEngVFile)item).setFeedUuid("test_entry");
                ((IEngVFile)item).setSubscribed(true);
                assets.update(item);
                try
                {
                    sleep(2000);
                }
                catch(InterruptedException ie) {

                }
                item = assets.createFileAsset("http://www.yandex.com", "def", "","");
                ((IEngVFile)item).setAutoCreated(true);
                ((IEngVFile)item).setFeedUuid("test_entry");
                ((IEngVFile)item).setSubscribed(true);
                assets.update(item);

            }
            catch( Exception e )
            {

            }
            Cursor cur = resolver.query(File.FileColumns.CONTENT_URI(authority),
                    null, "parentUuid=?", new String[] {  "test_entry"  }, null);

            while (cur != null && cur.moveToNext()) {

                feedItem.clear();
                int errorType = cur.getInt(cur.getColumnIndex("errorType"));
                String parentid = cur.getString(cur.getColumnIndex("parentUuid"));
                String pending = cur.getString(cur.getColumnIndex("pending"));
                String mediaUrl = cur.getString(cur.getColumnIndex("contentState"));
                int subscribed = cur.getInt(cur.getColumnIndex("subscribed"));

                CnCLogger.Log.i("sample item: " + errorType + " " + parentid + " " + pending + " " + mediaUrl + " " + subscribed);
            }
            if (cur != null) {
                cur.close();
            }

        }
    }
}
