package com.briridor.virtuososdk.interfaces.toolkit;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.briridor.dash.mpd.ParserException;
import com.briridor.dash.mpd.VirtuosoMediaPresentationDescription;
import com.briridor.virtuososdk.backplane.AssetPermissionResponse;
import com.briridor.virtuososdk.backplane.AssetsViewedRequest;
import com.briridor.virtuososdk.backplane.DownloadEndPermissionRequest;
import com.briridor.virtuososdk.backplane.DownloadStartPermissionRequest;
import com.briridor.virtuososdk.backplane.DownloadsRemovedRequest;
import com.briridor.virtuososdk.client.IAsset;
import com.briridor.virtuososdk.client.IAssetManager;
import com.briridor.virtuososdk.client.IAssetPermission;
import com.briridor.virtuososdk.client.IAssetProvider;
import com.briridor.virtuososdk.client.IFile;
import com.briridor.virtuososdk.client.IIdentifier;
import com.briridor.virtuososdk.client.IQueue;
import com.briridor.virtuososdk.client.ISegment;
import com.briridor.virtuososdk.client.ISegmentedAsset;
import com.briridor.virtuososdk.client.ISegmentedAssetFromParserObserver;
import com.briridor.virtuososdk.command.DeleteAllCommand;
import com.briridor.virtuososdk.database.impl.provider.AssetViewed;
import com.briridor.virtuososdk.database.impl.provider.BackplaneSettings;
import com.briridor.virtuososdk.database.impl.provider.EventInstance;
import com.briridor.virtuososdk.database.impl.provider.FileSegment;
import com.briridor.virtuososdk.database.impl.provider.RootManifest;
import com.briridor.virtuososdk.database.impl.provider.Settings;
import com.briridor.virtuososdk.download.DownloaderImpl;
import com.briridor.virtuososdk.exceptions.AssetCreationFailedException;
import com.briridor.virtuososdk.hlsm3u8.impl.M3u8ParseUtils;
import com.briridor.virtuososdk.hlsm3u8.impl.Playlist;
import com.briridor.virtuososdk.internal.interfaces.IEngVAsset;
import com.briridor.virtuososdk.internal.interfaces.IEngVEvent;
import com.briridor.virtuososdk.internal.interfaces.IEngVFile;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;
import com.briridor.virtuososdk.internal.interfaces.IEngVirtuosoFileSegment;
import com.briridor.virtuososdk.internal.interfaces.IParserLocker;
import com.briridor.virtuososdk.internal.interfaces.InternalInterfaceFactory;
import com.briridor.virtuososdk.internal.interfaces.hss.HssManifestParser;
import com.briridor.virtuososdk.internal.interfaces.hss.IHssManifest;
import com.briridor.virtuososdk.internal.interfaces.m3u8.HlsManifestParser;
import com.briridor.virtuososdk.internal.interfaces.m3u8.IHlsManifest;
import com.briridor.virtuososdk.internal.interfaces.m3u8.IHlsMediaInfo;
import com.briridor.virtuososdk.internal.interfaces.m3u8.IHlsPlaylistInfo;
import com.briridor.virtuososdk.internal.interfaces.mpd.IMpdManifest;
import com.briridor.virtuososdk.internal.interfaces.mpd.MpdManifestParser;
import com.briridor.virtuososdk.manager.FileManager;
import com.briridor.virtuososdk.service.VirtuosoService;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import okio.BufferedSink;
import okio.Okio;

/**
 * getParserLock makes a new parse wait while another is counted in parsingCount.
 * releaseParserLock, called from notifyObserver when a parse result is delivered, takes that count
 * back down and wakes one waiter.
 */
public class Assets implements IAssetManager,IParserLocker {

    /** Authority as passed in on object creation. */
    final String authority;

    /** Application context */
    final Context context;

    /*
	 * Constructs the asset manager.
	 */
	public Assets(Context ctx, String authority) {
		// The sub-providers are inner classes, so they read authority and context from this
		// instance. events, backplaneSettings and settings are set up once here and shared by the
		// queue's permission checks and the manifest parse paths.
		this.authority = authority;
		this.context = ctx;
		queue = new Queue();
		downloaded = new Downloaded();
		expired = new Expired();
		deferred = new Deferred();
		deferredFeedFiles = new DeferredFeedFiles();
		managedFeedFiles = new ManagedFeedFiles();
		feeds = new Feeds();
		events = new EventInstance(ctx, authority);
		backplaneSettings = BackplaneSettings.getInstance(ctx, authority);
		settings = Settings.getInstance(ctx, authority);
		// parserCondition belongs to parserLock, so await and signal must run while parserLock is
		// held, which getParserLock and releaseParserLock both do.
		parserLock = new ReentrantLock();
		parserCondition = parserLock.newCondition();
		parsingCount = new AtomicInteger(0);
	}

	/**
	 * Public root path used by getCursor and getCount. The list methods read internal/root
	 * instead, and the lookups by id read /content.
	 */
	@Override
	final public Uri CONTENT_URI() {
		//Obtain the URI to the root assets of this asset manager
		return Uri.parse("content://" + authority + "/assets/root");
	}
	
	/**
	 * @return - URI for all internal assets
	 */
	final Uri internalRootUri()
	{
		return Uri.parse("content://" + authority+"/internal/root");
	}

	/**
	 * insertAsset inserts here, and listAll and both get overloads read here. getInternalCount and
	 * getCurrentAssets build the same path inline.
	 */
	final private Uri contentUri()
	{
		return Uri.parse("content://" + authority + "/content");
	}

	/**
	 * Single-asset deletion is sent as an update on this path with the row id appended; see
	 * requestDelete. No ContentResolver.delete is issued here for a single asset.
	 */
	final private Uri deleteUri()
	{
		return Uri.parse("content://" + authority + "/assets/delete");
	}

	/**
	 * @param authority
	 * @return - root URI for content
	 */
	static final String toContentUri(String authority) {return "content://" + authority; }

	/**
	 * expire(int) sends an update with empty values to this path, so what expiring does to the row
	 * is decided by the provider.
	 */
	final private Uri expireUri()
	{
		return Uri.parse("content://" + authority + "/assets/expire");
	}

	/**
	 * update(IAsset) writes the client-editable fields through this path with the asset's id
	 * appended.
	 */
	final private Uri updateUri()
	{
		return Uri.parse("content://" + authority + "/assets/update");
	}
	
	private final Queue queue;

	@Override
	public IQueue getQueue()
	{
		return queue;
	}

	private final Downloaded downloaded;

	@Override
	public IAssetProvider getDownloaded()
	{
		return downloaded;
	}
	
	private final Expired expired;

	@Override
	public IAssetProvider getExpired()
	{
		return expired;
	}
	
	private final Deferred deferred;

	@Override
	public IAssetProvider getDeferred()
	{
		return deferred;
	}

	private final ManagedFeedFiles managedFeedFiles;

	/**
	 * Get the provider of managed feed files
	 * @return managed feed files provider
	 */
	public ManagedFeedFiles getManagedFeedFiles(){
		return managedFeedFiles;
	}

	private final DeferredFeedFiles deferredFeedFiles;

	/**
	 * Get the provider of deferred feed files
	 * @return deferred feed files provider
	 */
	public DeferredFeedFiles getDeferredFeedFiles(){
		return deferredFeedFiles;
	}

	/**
	 * Returns the download queue
	 * @return
     */
	public Queue getDownloadQueue(){
		return queue;
	}

	private final Feeds feeds;

	/**
	 * Access all feed info
	 *
	 * @return
     */
	public Feeds getFeeds(){
		return feeds;
	}

	
	/**
	 * Will return a cursor with all assets.  Clients should always
	 * use iterators returned in the list functions to access assets
	 * which are faster.
	 * @return cursor or null
	 */
	public Cursor all()
	{
		// Unlike listAll, this returns one raw, unpaged cursor sorted by _ID, and the caller must
		// close it.
		return context.getContentResolver().query(Uri.parse("content://" + authority+"/content"), null, null, null, BaseColumns._ID + " ASC");
	}
	
	/**
	 * Counts rows at /content by fetching only _ID, and a null cursor counts as 0. getCount counts
	 * rows behind CONTENT_URI, which is a different path.
	 */
	public int getInternalCount()
	{
		Cursor c = null;
		try
		{
			c = context.getContentResolver().query(Uri.parse("content://" + authority+"/content"), new String[]{BaseColumns._ID}, null, null, null);

			if (c == null)
			{
				return 0;
			}
			else
			{
				return c.getCount();
			}
		}
		finally
		{
			if (c!=null && !c.isClosed())
				c.close();
		}
	}
	
	/**
	 * Returns a list of assetId's representing all the assets currently registered for management.
	 * @return
	 */
	public List<String> getCurrentAssets() {
		// Several rows can share one assetId, so repeats are skipped while first-seen order is
		// kept. Because contains scans the ArrayList, the work grows with the square of the row
		// count.
		List<String> assetIds = new ArrayList<String>();
		Cursor c = null;
		try
		{
			c = context.getContentResolver().query(Uri.parse("content://" + authority+"/content"), new String[]{"assetId"}, null, null, null);
			if (c!=null)
			{
				while(c.moveToNext()) {
					String assetId = c.getString(0);
					if(!assetIds.contains(assetId)) {
						assetIds.add(assetId);
					}
				}
			}
		}
		finally
		{
			if (c!=null && !c.isClosed())
				c.close();
		}
		return assetIds;
	}
	
	/**
	 * Disk space used by content data
	 * 
	 * @return number of bytes used in MB
	 */
	public long usedMBStorage() {
		// The long cast drops any fraction of the megabyte value from CommonUtil.toMbytes; for
		// example 12.9 becomes 12.
		return (long) CommonUtil.toMbytes(usedBytesStorage());
	}

	/**
	 * Disk space used by content data
	 * 
	 * @return number of bytes used
	 */
	public double usedBytesStorage() {

		double usedStorageBytes = 0;
		Cursor diskUsageCursor = null;

		try {
			// Sums currentSize over every row behind CONTENT_URI. An exception is logged and the
			// sum gathered so far is returned, which is 0 if no row was read.
			diskUsageCursor = getCursor(new String[]{"currentSize"}, null, null);

			// Calculate disk usage size:
			if (diskUsageCursor != null && diskUsageCursor.moveToFirst())
				do {
					usedStorageBytes += diskUsageCursor.getLong(0);
				} while (diskUsageCursor.moveToNext());
		}
		catch (Exception e) {
			CnCLogger.Log.e("Caught exception while fetching total disk usage size: " + e);
		}
		finally {
			if (diskUsageCursor != null && !diskUsageCursor.isClosed())
				diskUsageCursor.close();
		}

		return usedStorageBytes;
	}
	
	/**
	 * Returns every asset that is managed by this provider.  Note
	 * that should the number of items be greater than 250 then this
	 * algorithm will automatically page into the results and return
	 * everything anyway.  This results in additional DiskIO and additional
	 * processing time required to build the list.  To avoid this,
	 * preferred usage will be to access a cursor via {@link #all()}.
	 * @return list of assets ordered by id.
	 */
	public List<IIdentifier> listAll()
	{
		// A one-off provider points queryPaged at /content. queryPaged only calls the
		// four-argument getCursor, passing null projection, selection and arguments plus its own
		// LIMIT-bearing sort order.
		return queryPaged(new IAssetProvider(){

			@Override
			public Uri CONTENT_URI() {
				return contentUri();
			}

			@Override
			public Cursor getCursor() {
				return getCursor(null, null, null, null);
			}

			@Override
			public Cursor getCursor(String[] projection, String selection, String[] selectionArgs) {
				return getCursor(projection, selection, selectionArgs, null);
			}

			@Override
			public Cursor getCursor(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
				return context.getContentResolver().query(CONTENT_URI(), projection, selection, selectionArgs, sortOrder);
			}
			
		}, BaseColumns._ID +" ASC");
	}
	
	/**
	 * Returns the current assets ordered by creation time.
	 * @return user assets
	 */
	public List<IIdentifier> getList()
	{
		// Reads internal/root rather than /content, oldest creationTime first, through the same
		// 250-row paging.
		return queryPaged(new IAssetProvider(){

			@Override
			public Uri CONTENT_URI() {
				return internalRootUri();
			}

			@Override
			public Cursor getCursor() {
				return getCursor(null, null, null);
			}

			@Override
			public Cursor getCursor(String[] projection, String selection, String[] selectionArgs) {
				return getCursor(projection, selection, selectionArgs, null);
			}

			@Override
			public Cursor getCursor(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
				return context.getContentResolver().query(CONTENT_URI(), projection, selection, selectionArgs, sortOrder);
			}
        	
        }
		, "creationTime ASC");
	}
	
	/**
	 * Fast way to count the tracked assets.
	 * @return int tracked items
	 */
	public int getCount()
	{
		// Counts rows behind CONTENT_URI (assets/root), fetching only _ID. A null cursor counts as
		// 0.
		Cursor c = null;
		try
		{
			c = getCursor(new String[]{ BaseColumns._ID }, null, null);
			if (c == null)
			{
				return 0;
			}
			else
			{
				return c.getCount();
			}
		}
		finally
		{
			if (c!=null && !c.isClosed())
				c.close();
		}
	}
	
	@Override
	public Cursor getCursor()
	{
		return getCursor(null, null, null, null);
	}
	
	@Override
	public Cursor getCursor(String[] projection, String selection,
			String[] selectionArgs) {
		return getCursor(projection, selection, selectionArgs, null);
	}

	@Override
	public Cursor getCursor(String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return context.getContentResolver().query(CONTENT_URI(), projection, selection, selectionArgs, sortOrder);
	}
	
	/**
	 * Retrieve an asset by its local ID
	 * @return  - valid object or null
	 * @param id - local ID, db _ID
	 */
	@Override
	public IIdentifier get(int id)
	{
		// The integer id is concatenated into the selection, so no selection arguments are used.
		// queryPaged still appends its LIMIT, so a hit costs two queries: offset 0 returns the row
		// and offset 250 returns nothing, which ends the loop.
		List<IIdentifier> assets = queryPaged(new IAssetProvider()
        {
			@Override
			public Uri CONTENT_URI() {
				return contentUri();
			}

			@Override
			public Cursor getCursor() {
				return getCursor(null, null, null, null);
			}

			@Override
			public Cursor getCursor(String[] projection, String selection, String[] selectionArgs)
			{
				// This overload ignores its arguments and delegates. queryPaged never calls it, so
				// the id filter lives only in the four-argument version below.
				return getCursor(null, null, null, null);
			}

			@Override
			public Cursor getCursor(String[] projection, String selection, String[] selectionArgs,
					String sortOrder) {
				return Assets.this.context.getContentResolver().query(CONTENT_URI(), null, BaseColumns._ID + "=" + id, null, sortOrder);
			}
        }
        , null);
		// The null sort order becomes _ID ASC inside queryPaged, so if several rows matched, the
		// one with the lowest _ID is returned.
		return assets.isEmpty() ? null : assets.get(0);
    }
	
	/**
	 * Retrieve an asset by its asset id
	 * @return  - valid object or null
	 * @param assetId - asset ID
	 */
	@Override
	public IIdentifier get(final String assetId)
	{
		List<IIdentifier> assets = queryPaged(new IAssetProvider()
        {
			@Override
			public Uri CONTENT_URI() {
				return contentUri();
			}

			@Override
			public Cursor getCursor() {
				return getCursor(null, null, null, null);
			}

			@Override
			public Cursor getCursor(String[] projection, String selection, String[] selectionArgs)
			{
				return getCursor(null, null, null, null);
			}

			@Override
			public Cursor getCursor(String[] projection, String selection, String[] selectionArgs,
					String sortOrder) {
				// The string is matched against the uuid column and bound as a selection argument,
				// so it is not spliced into the SQL text.
				return Assets.this.context.getContentResolver().query(CONTENT_URI(), null, "uuid=?", new String[]{assetId}, sortOrder);
			}
        }
        , null);
		return assets.isEmpty() ? null : assets.get(0);
    }

	/**
	 * Retrieves a list of assets based on a Portal id.
	 * Make sure you know what you are doing when you use this method. A Portal id is not required
	 * to be non-null or unique per asset. Therefore there can be many assets that share the same
	 * portal id.
	 * Use this method at your own risk to obtain a list of assets.
	 * In most cases you will probably want to use one of the above get() methods to obtain a unique
	 * asset based on ID, local id or local uuid.
	 * @param assetId
	 * @return a list of 0 .. n assets sorted by creation date.
     */
	@Override
	public List<IIdentifier> getByAssetId(final String assetId){
		// Filters internal/root on the assetId column, so zero, one or many rows can come back,
		// oldest creationTime first.
		return queryPaged(new IAssetProvider(){

			@Override
			public Uri CONTENT_URI() {
				return internalRootUri();
			}

			@Override
			public Cursor getCursor() {
				return getCursor(null, null, null);
			}

			@Override
			public Cursor getCursor(String[] projection, String selection, String[] selectionArgs) {
				return getCursor(projection, selection, selectionArgs, null);
			}

			@Override
			public Cursor getCursor(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
				return context.getContentResolver().query(CONTENT_URI(), projection, "assetId=?", new String[]{assetId}, sortOrder);
			}

		}
				, "creationTime ASC");
	}

	@Override
	public IFile createFileAsset(String url, String assetId, String title, String description) {
		// -1.0 is passed as the factory's fourth argument. The row is written by insertAsset, and
		// an AssetCreationFailedException makes this method return null instead of throwing.
		IFile vf = InterfaceFactory.virtuosoFile(url,assetId,-1.0,title, description);
		try {
			insertAsset((IEngVAsset)vf);
		} catch (AssetCreationFailedException e) {
			vf = null;
		}
		return vf;
	}
	
	/**
	 * Creates an HLS segmented asset entry.
	 * @param url - url for HLS stream
	 * @param assetId - identifier
	 * @return valid asset or null if creation failed
	 */
	@Override
	public ISegmentedAsset createSegmentedAsset(String url,
			String assetId) {
		try {
			// Only inserts a row; no manifest is fetched or parsed. The arguments map by position
			// into createHlsFile: url is the manifest name, the asset URL is null so setAssetUrl
			// is skipped, assetId is the asset folder, retry is true, the type is VOD, the version
			// is 3 and the cached master text is empty.
			return this.createHlsFile(url, null, assetId, true,"VOD","3","");
		} catch (AssetCreationFailedException e) {
			return null;
		}
	}
	
    @Override
    public ISegmentedAsset createMPDSegmentedAsset(final URL url,
            int limit, int offset, final String assetId,
            final String description, final boolean intercept, IQueue.IQueuedAssetPermissionObserver observer) {
    	// Limit and offset of zero or less are raised to 1 before parsing. For example, limit 0
    	// and offset -5 both become 1.
    	if (limit <= 0) limit = 1;
    	if (offset <= 0) offset = 1;
    	
    	// ResultHolder carries the asset from the observer's thread back to this one. Because
    	// countDown happens-before the return from await, the write made in complete is visible
    	// once await returns.
    	final ResultHolder results = new ResultHolder();
    	final CountDownLatch latch  = new CountDownLatch(1);
    	
    	try {
    		ISegmentedAssetFromParserObserver obs = new ISegmentedAssetFromParserObserver() {
				
				@Override
				public void willAddToQueue(ISegmentedAsset asset) {
				}
				
				@Override
				public void complete(ISegmentedAsset asset, int errorCode, boolean queued) {
					results.asset = asset;
					latch.countDown();
				}
				
				@Override
				public String didParseSegment(ISegment segment) {
					// Returning the remote path unchanged means onFileReady finds no difference
					// and does not rewrite or re-save any segment.
					return segment.getRemotePath(); // no translation of the segments URL
				}
			};
			// assetId is passed in parseMpdAsync's originalUrl position. From there it becomes
			// PopulateThread's manifestName, the first argument to createMpdFile, and the assetId
			// filter used by the populate failure cleanup.
			parseMpdAsync(obs, url, limit, offset, assetId, description, intercept, observer);
			// Waits with no timeout, so this method returns only after complete is called, which
			// happens through notifyObserver.
			latch.await();
    	}
    	catch(Exception e) {
    		CnCLogger.Log.d("Exception in createMPDSegmentedAsset: This exception is handled and reported for the sake of tracking.", e);
    		// Reached only when an exception escapes before or during the wait. results.asset
    		// stays null unless complete had already run.
    		latch.countDown();
    	}
    	
    	return (results.asset != null) ? (ISegmentedAsset)results.asset : null;
    }
	
    /**
     * Create an MPD segmented asset asynchronously using an observer to wait for the result
     * 
     * @param observer
     * @param url
     * @param limit
     * @param offset
     * @param assetId
     * @param description
     * @param intercept - true if the asset should be added to the queue
     * @param permissionObserver - an observer to provide feedback on asset permission results or null.
     */
    @Override
    public void createMPDSegmentedAssetAsync(ISegmentedAssetFromParserObserver observer, URL url,
			int limit, int offset, String assetId, String description,
			boolean intercept, IQueue.IQueuedAssetPermissionObserver permissionObserver) {
		if (limit <= 0) limit = 1;
    	if (offset <= 0) offset = 1;
    	// The caller's observer gets complete, and willAddToQueue when intercept is true. A
    	// non-null permissionObserver also makes queue.add request permission explicitly.
    	parseMpdAsync(observer, url, limit, offset, assetId, description, intercept, permissionObserver);	
	}
    
	@Override
	public ISegmentedAsset createHLSSegmentedAsset(final URL url,
			int limit, final String assetId,
			final String description,boolean intercept, boolean queueAsset, IQueue.IQueuedAssetPermissionObserver observer) {
		// For HLS, limit is compared with each variant's bandwidth in onPlaylistParseComplete. A
		// value of zero or less becomes 1, which normally selects the smallest variant with a
		// wanted audio codec.
		if (limit <= 0) limit = 1;
		final ResultHolder results = new ResultHolder();
    	final CountDownLatch latch  = new CountDownLatch(1);
    	
    	try {
    		ISegmentedAssetFromParserObserver obs = new ISegmentedAssetFromParserObserver() {
				
				@Override
				public void willAddToQueue(ISegmentedAsset asset) {
				}
				
				@Override
				public void complete(ISegmentedAsset asset, int errorCode, boolean queued) {
					results.asset = asset;
					latch.countDown();
				}
				
				@Override
				public String didParseSegment(ISegment segment) {
					return segment.getRemotePath(); // no translation of the segments URL
				}
			};
			// No pre-populated file, no codec string, manifest type 2, no sub folder and no media
			// object are passed. As in the MPD variant, assetId travels in the originalUrl
			// position and becomes the manifest name.
			parseHlsAsync(obs, url, null, limit, assetId, description,intercept, queueAsset, null, 2, null, null, observer);
			latch.await();
    	}
    	catch(Exception e) {
    		CnCLogger.Log.d("Exception in createHLSSegmentedAsset: This exception is handled and reported for the sake of tracking.", e);
    		latch.countDown();
    	}
    	
    	return (results.asset == null) ? null : (ISegmentedAsset)results.asset;
	}
	
	/**
	 * Create an HLS segmented asset asynchronously using an observer to wait for the result
	 * 
	 * @param observer
	 * @param url
	 * @param limit
	 * @param assetId
	 * @param description
	 * @param intercept
	 */
	@Override
	public void createHLSSegmentedAssetAsync(ISegmentedAssetFromParserObserver observer, URL url,
			int limit, String assetId, String description,
			boolean intercept, boolean queue, IQueue.IQueuedAssetPermissionObserver permissionObserver) {
		if (limit <= 0) limit = 1;
		// queue decides whether the finished asset is added to the download queue. intercept
		// travels by position into PopulateThread as the retry flag given to createHlsFile.
		parseHlsAsync(observer, url, null, limit, assetId, description, intercept, queue, null, 2, null, null, permissionObserver);
	}
	
    @Override
    public ISegmentedAsset createHSSSegmentedAsset(final URL url,
            int limit, int offset, final String assetId,
            final String description, final boolean intercept, IQueue.IQueuedAssetPermissionObserver observer) {
    	if (limit <= 0) limit = 1;
    	if (offset <= 0) offset = 1;
    	
    	final ResultHolder results = new ResultHolder();
    	final CountDownLatch latch  = new CountDownLatch(1);
    	
    	try {
    		ISegmentedAssetFromParserObserver obs = new ISegmentedAssetFromParserObserver() {
				
				@Override
				public void willAddToQueue(ISegmentedAsset asset) {
				}
				
				@Override
				public void complete(ISegmentedAsset asset, int errorCode, boolean queued) {
					results.asset = asset;
					latch.countDown();
				}
				
				@Override
				public String didParseSegment(ISegment segment) {
					return segment.getRemotePath(); // no translation of the segments URL
				}
			};
			// Same blocking latch pattern as createMPDSegmentedAsset, here driving the HSS parser;
			// the offset is used as well as the limit.
			parseHssAsync(obs, url, limit, offset, assetId, description, intercept, observer);
			latch.await();
    	}
    	catch(Exception e) {
    		CnCLogger.Log.d("Exception in createHLSSegmentedAsset: This exception is handled and reported for the sake of tracking.", e);
    		latch.countDown();
    	}
    	
    	return (results.asset != null) ? (ISegmentedAsset)results.asset : null;
    }
	
	/**
	 * Create an HSS segmented asset asynchronously using an observer to wait for the result
	 * 
	 * @param observer
	 * @param url
	 * @param limit
	 * @param assetId
	 * @param description
	 * @param intercept
	 */
	@Override
	public void createHSSSegmentedAssetAsync(ISegmentedAssetFromParserObserver observer, URL url,
			int limit, int offset, String assetId, String description,
			boolean intercept, IQueue.IQueuedAssetPermissionObserver permissionObserver) {
		if (offset <= 0) offset = 1;
		if (limit <= 0) limit = 1;
		parseHssAsync(observer, url, limit, offset, assetId, description, intercept, permissionObserver);
	}
     
	@Override
	public void delete(IAsset asset) {
		if (asset == null) {
			return;
		}
		// requestDelete marks the row through an update carrying DELETION_REASON_USER and then
		// broadcasts to the service. A null asset is ignored.
		requestDelete(context,asset.getId(),FileManager.DELETION_REASON_USER);
	}

	@Override
	public boolean update(IAsset asset) {
		if (asset != null) {
			ContentValues args = new ContentValues();
			// Times are stored in whole seconds; for example 12345 ms becomes 12.
			long now = (new Date()).getTime()/1000;
			args.put("modifyTime", now);
			args.put("description", asset.getMetadata());
			args.put("endWindow", asset.getEndWindow());
			args.put("startWindow", asset.getStartWindow());
			args.put("eap", asset.getEap());
			args.put("ead", asset.getEad());
			// Custom headers are stored as one JSON string built from the bundle under the key
			// headers.
			args.put("customHeaders", CommonUtil.bundleToJsonString(asset.getCustomHeaders(), "headers"));
			args.put("firstPlayTime", asset.getFirstPlayTime());
			args.put("assetDownloadLimit", asset.getAssetDownloadLimit());
			boolean updated = updateRow(ContentUris.withAppendedId(updateUri(), asset.getId()),args);
			// Window and expiry fields may have changed, so the service is asked to reprocess
			// expiry, but only when a row was actually updated.
			if (updated) {
				broadcastExpiry();
			}
			return updated;
		}
		return false;
	}

	@Override
	public void delete(int id) {
		requestDelete(context,id,FileManager.DELETION_REASON_USER);
	}
	
	public void remotedelete(IAsset asset) {
		// Same path as delete with a remote reason. Unlike delete(IAsset), a null asset is not
		// checked here.
		requestDelete(context,asset.getId(), FileManager.DELETION_REASON_REMOTE );
	}
	
	public void internalDelete(IAsset asset) {
		requestDelete(context,asset.getId(), FileManager.DELETION_REASON_INTERNAL );
	}
	
	public void internalDelete(int id) {
		requestDelete(context,id, FileManager.DELETION_REASON_INTERNAL );
	}

	@Override
	public void expire(IAsset asset) {
		if (asset == null) {
			return;
		}
		expire(asset.getId());
		
	}

	@Override
	public void expire(int id) {
		// The row id is appended to the expire path, and the empty ContentValues leave the actual
		// change to the provider.
		context.getContentResolver().update(ContentUris.withAppendedId(expireUri(),id), new ContentValues(), null, null);
	}

	@Override
	public void deleteAll() {
		deleteAll(false);
	}

	public void deleteAll(boolean switchMode) {
		// Observers of downloads/flush are notified before the command and of flush_complete after
		// it. cmd.execute() runs between the two on the caller's thread, and switchMode is handed
		// straight to DeleteAllCommand.
		context.getContentResolver().
				notifyChange(Uri.parse("content://" + authority + "/downloads/flush"), null);
		DeleteAllCommand cmd = new DeleteAllCommand(switchMode);
		cmd.init(context, authority);
		cmd.execute();
		context.getContentResolver().
				notifyChange(Uri.parse("content://" + authority + "/downloads/flush_complete"), null);
	}
	

	@Override
	public void recordOfflinePlay(IAsset asset) {
		if (asset != null) {
			ContentValues cv = new ContentValues();
			cv.put("assetId", asset.getAssetId());
			cv.put("uuid", asset.getUuid());
			// The viewed row is inserted before any report is posted, so the record exists whether
			// or not a report is sent now.
			context.getContentResolver().insert(AssetViewed.Columns.CONTENT_URI(authority), cv);
			
			// cause service to post async report.
			if (CommonUtil.NetworkHelpers.isConnected(context)) {
				// The report is posted only while the device is connected; the inserted row stays
				// stored either way.
				CommonUtil.post(new FutureTask<>(new AssetViewedReporter()));
			}
		}
	}

    /**
     * Callable wrapper that runs an AssetsViewedRequest. Any failure is logged at verbose level
     * and the task still completes normally, returning null.
     */
    private final class AssetViewedReporter implements Callable<Void> {
        @Override
        public Void call() throws Exception {
            return reportAssetViewed();
        }

        public Void reportAssetViewed() throws Exception {
            Bundle result = null;

            try {
                result = new Bundle();
                new AssetsViewedRequest(context, authority).executeToJson(context, result);
            } catch (Exception e) {
                CnCLogger.Log.v("Caught exception trying to report asset viewed " + e.toString());
            }

            return null;
        }
    }

	@Override
	public void recordOfflinePlay(int assetId) {
		// The int is the local _ID row id, not a portal asset id, because it goes to get(int).
		// Results that are not IAsset are ignored.
		IIdentifier ident = get(assetId);
		if (ident != null && ident instanceof IAsset)
			recordOfflinePlay((IAsset)ident);
	}

	private void requestDelete(Context context, int assetId, int reason)
	{
		CnCLogger.Log.i("requesting delete on "+assetId);

		ContentValues cv = new ContentValues();
		cv.put("delete_reason", reason);
		context.getContentResolver().update(ContentUris.withAppendedId(deleteUri(),assetId), cv, null, null);
		Bundle b = new Bundle();
		b.putString("com.briridor.virtuososdk.client.pckg", authority);
		// The bundle carries the authority under the client package key, and the broadcast is
		// aimed at the service's message receiver so it can process deferred subscriptions after
		// the delete mark.
		CommonUtil.Broadcasts.sendBroadcast(authority+".virtuoso.intent.action.PROCESS_DEFERRED_SUBSCRIPTIONS", b, VirtuosoService.ServiceMessageReceiver.class);
	}
	
	/**
	 * Generic processor for updates/
	 * @param uri - To update
	 * @param contentValues - New values
	 * @return true if updated
	 */
	private boolean updateRow(Uri uri, ContentValues contentValues) {
		// Returns true when at least one row changed. A provider exception is logged and reported
		// as false, so callers cannot tell a failure from a missing row.
		int i = 0;
		try {
			i = context.getContentResolver().update(uri, contentValues, null, null);
		}
		catch (Exception e) {
			CnCLogger.Log.d("Exception is gracefully handled.  Logging for tracking purposes.", e);
		}
		return (i > 0);
	}
	
	/**
	 * Executes a query against the content provider paging its results.
	 * Note that the query builder is
	 * responsible for managing the limit clause, simply return a cursor
	 * from calling getCursor with the IAssetProvider provided.
	 * @param queryBuilder
	 * @param sortOrder
	 * @return list or empty list
	 */
	private List<IIdentifier> queryPaged(IAssetProvider queryBuilder, String sortOrder)
	{
		List<IIdentifier> idents = new ArrayList<IIdentifier>();
		// LIMIT is appended to the sort order as text, for example creationTime ASC LIMIT 250,
		// 250. So every provider passed in must forward sortOrder to its query. A null or empty
		// sort falls back to _ID ASC.
		String limitClause = sortOrder == null || TextUtils.isEmpty(sortOrder)
				? BaseColumns._ID+" ASC LIMIT "
						: sortOrder +" LIMIT ";
		int i = 0;
		// Page size 250. With 600 matching rows the loop queries offsets 0, 250, 500 and 750, gets
		// 250, 250, 100 and 0 rows, and stops on the empty page.
		int r = 250;
		String limitRule = ""+i + ", "+r;
		Cursor c = null;
		try
		{
			c = queryBuilder.getCursor(null, null, null, limitClause+limitRule);
			// A null cursor or an empty page ends the paging. Each page's cursor is closed before
			// the next query, and the finally block closes whichever cursor is still open.
			while (c!=null && c.getCount()>0)
			{
				CnCLogger.Log.dev(IAssetProvider.class.getName(),"retrieving paged results: ["+c.getCount()+", "+limitRule+"]");
				if (c.moveToFirst())
				{
					do
					{
						idents.add(identifierFromCursor(c));
					}
					while (c.moveToNext());
				}
				i+=r;
				limitRule = ""+i+", "+r;
				c.close();
				c = queryBuilder.getCursor(null, null, null, limitClause+limitRule);
			}
		}
		catch (Exception e)
		{
			// Any exception ends paging, and the rows collected so far are returned as if
			// complete.
			CnCLogger.Log.d("Exception is gracefully handled.  Logging for tracking purposes.", e);
		}
		finally
		{
			if (c!=null && !c.isClosed()) c.close();
		}
		return idents;
	}
	
	/**
	 * Broadcasts the ACTION_PROCESS_EXPIRY intent using the authority that
	 * was provided in the constructor
	 */
	private void broadcastExpiry()
	{
		// The explicit component makes this intent go only to the service's message receiver.
		context.sendBroadcast(new Intent(authority + ".virtuoso.intent.action.ACTION_PROCESS_EXPIRY").
	             setComponent(new ComponentName(context, VirtuosoService.ServiceMessageReceiver.class)));
	}
	
	/**
	 * Builds an identifier from a cursor by determining the type
	 * @param c
	 * @return typed identifier
	 */
	private static IIdentifier identifierFromCursor(Cursor c)
	{
		// contentType 1 builds a file and 4 a segmented asset, the same codes insertAsset checks
		// through getType. Any other value is logged and returns null, and queryPaged adds that
		// null to its list as is.
		int type = c.getInt(c.getColumnIndex("contentType"));
		IIdentifier theObj = null;
		switch (type)
		{
		case 1:
			theObj = InterfaceFactory.virtuosoFile(c);
			break;
		case 4:
			theObj = InterfaceFactory.virtuosoSegmented(c);
			break;
		default:
			CnCLogger.Log.e("Unknown identifier type "+type);
			break;
		}
		return theObj;
	}
	
    /**
     * The download queue. The add, move, reset, next-download and completion paths gain the rpq
     * suffix while the backplane requires permission when queued; flush and the internal update
     * paths never carry it.
     */
    public final class Queue implements IQueue
	{
		@Override
		final public Uri CONTENT_URI() {
			//Obtain the URI to the content of this queue
			return Uri.parse("content://" + authority + "/queue/queuedAssets");
		}

		private final Uri assetItemUri() {
			return Uri.parse("content://" + authority + "/content/#");
		}
		
		final private Uri internalQueueUri() {
			return Uri.parse("content://" + authority + "/internal/queue/queuedAssets");
		}

		/**
		 * Helper for internal use only to get the correct path for permission retrieval
		 * @return {@code "rpq"} if should request permission or and empty string
         */
		final private String permissionSuffix(){
			// Read each time a URI is built, so a change to the setting takes effect on the next
			// queue call.
			return backplaneSettings.getRequirePermissionWhenQueued() ? "rpq" : "";
		}

		final private Uri addUri()
		{
			return Uri.parse("content://" + authority+"/queue/add"+permissionSuffix());
		}

		final private Uri moveUri()
		{
			return Uri.parse("content://" + authority+"/queue/move"+permissionSuffix());
		}

		final private Uri resetUri()
		{
			return Uri.parse("content://" + authority+"/queue/reset"+permissionSuffix());
		}

		/**
		 * Same as above but allows specified suffix
		 * @param suffix - appended to the reset path
         * @return
         */
		final private Uri resetUriWithSuffix(String suffix)
		{
			// Used only with the suffixes perm, mad, mda and mac by the reset permission methods;
			// the rpq suffix is never added here.
			return Uri.parse("content://" + authority+"/queue/reset" + suffix);
		}

		final private Uri flushUri()
		{
			return Uri.parse("content://" + authority+"/queue/flush");
		}
		
		final private Uri nextDownloadUri()
		{
			return Uri.parse("content://" + authority+"/download/next"+permissionSuffix());
		}
		
		final private Uri internalUpdateUri()
		{
			return Uri.parse("content://" + authority+"/internal/update");
		}

		final private Uri internalSilentUpdateUri()
		{
			return Uri.parse("content://" + authority+"/internal/silentupdate");
		}

		final private Uri downloadCompleteUri()
		{
			return Uri.parse("content://" + authority + "/download/complete"+permissionSuffix());
		}
		
		final private Uri downloadErrorUri()
		{
			return Uri.parse("content://" + authority + "/download/error"+permissionSuffix());
		}
		
		final private Uri maxErrorUri()
		{
			return Uri.parse("content://" + authority + "/download/maxerror"+permissionSuffix());
		}
		
		final Uri observerChangeUri()
		{
			return Uri.parse("content://" + authority + "/queue/observerchange");
		}
		
		@Override
		public Cursor getCursor()
		{
			return getCursor(null, null, null, null);
		}
		
		@Override
		public Cursor getCursor(String[] projection, String selection,
				String[] selectionArgs) {
			return getCursor(projection, selection, selectionArgs, null);
		}

		@Override
		public Cursor getCursor(String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {
			return context.getContentResolver().query(CONTENT_URI(), projection, selection, selectionArgs, sortOrder);
		}

		/**
		 * Returns the contentState column of the /content row with this _ID, or -1 when there is
		 * no such row or the query throws.
		 */
		public int contentstate(int id)
		{
			int contentstate = -1;
			Cursor csr = null;
			try
			{
				csr = context.getContentResolver().query(ContentUris.withAppendedId(Uri.parse(toContentUri(authority) + "/content"), id), new String[] {"contentState"}, null, null, null);
				if(csr!=null && csr.moveToFirst())
				{
					contentstate = csr.getInt(0);
					csr.close();
					return contentstate;
				}
			}
			catch (Exception e)
			{
				CnCLogger.Log.e("Problem retrieving state", e);
			}
			finally
			{
				if (csr!=null && !csr.isClosed()) csr.close();
			}
			return contentstate;
		}
		
		@Override
		public int size() {
			Cursor c = null;
			try
			{
				c = context.getContentResolver().query(CONTENT_URI(), new String[]{BaseColumns._ID}, null, null, null);
				// Counts rows at the public queuedAssets path by _ID; a null cursor counts as 0.
				return c==null ? 0 : c.getCount();
			}
			finally
			{
				if (c!=null && !c.isClosed()) c.close();
			}
		}
		
		public int maxErroredCount() {
			Cursor c = null;
			try
			{
				// errorCount>2 counts rows with three or more errors. This is the same threshold
				// resetErrors uses, and 3 is the value queueAsset writes for codes -62, -300 and
				// -64.
				c = context.getContentResolver().query(CONTENT_URI(), new String[]{BaseColumns._ID}, "errorCount>2", null, null);
				return c==null ? 0 : c.getCount();
			}
			finally
			{
				if (c!=null && !c.isClosed()) c.close();
			}
		}

		/**
		 * Gets the number of queued assets with download permission code -61.
		 * @return
         */
		public int deniedAccountCount() {
			// The three denied counters differ only in the downloadPermissionCode they match, and
			// each returns 0 for a null cursor.
			Cursor c = null;
			try
			{
				c = context.getContentResolver().
						query(CONTENT_URI(), new String[]{BaseColumns._ID},
								"downloadPermissionCode=-61", null, null);
				return c==null ? 0 : c.getCount();
			}
			finally
			{
				if (c!=null && !c.isClosed()) c.close();
			}
		}

		/**
		 * Gets the number of queued assets with download permission code -62.
		 * @return
         */
		public int deniedAssetCount() {
			Cursor c = null;
			try
			{
				c = context.getContentResolver().
						query(CONTENT_URI(), new String[]{BaseColumns._ID},
								"downloadPermissionCode=-62", null, null);
				return c==null ? 0 : c.getCount();
			}
			finally
			{
				if (c!=null && !c.isClosed()) c.close();
			}
		}

		/**
		 * Gets the number of queued assets with download permission code -64.
		 * @return
         */
		public int deniedAssetCopiesCount() {
			Cursor c = null;
			try
			{
				c = context.getContentResolver().
						query(CONTENT_URI(), new String[]{BaseColumns._ID},
								"downloadPermissionCode=-64", null, null);
				return c==null ? 0 : c.getCount();
			}
			finally
			{
				if (c!=null && !c.isClosed()) c.close();
			}
		}

		public List<IIdentifier> getList() {
			// Reads the internal queue path in queuePosition order through queryPaged; only the
			// four-argument getCursor is overridden, since that is the only one queryPaged calls.
			return Assets.this.queryPaged(new NullAssetProvider(){

				@Override
				public Cursor getCursor(String[] projection, String selection,
						String[] selectionArgs, String sortOrder)
				{
					return context.getContentResolver().query(internalQueueUri(), projection, selection, selectionArgs, sortOrder);
				}
	        	
	        }, 
	        "queuePosition ASC");
		}

		@Override
		public void add(IAsset asset)
		{
			// Integer.MAX_VALUE is sent as queuePosition, and where that lands is up to the
			// provider. With no observer this still requests permission explicitly, because
			// addAt(asset, position, null) forwards true.
			addAt(asset, Integer.MAX_VALUE, null);
		}

		@Override
		public void add(IAsset asset, IQueuedAssetPermissionObserver obs){
			addAt(asset, Integer.MAX_VALUE, obs, true);
		}

		public void add(IAsset asset, IQueue.IQueuedAssetPermissionObserver obs, boolean explicitPermission) {
			addAt(asset, Integer.MAX_VALUE, obs, explicitPermission);
		}

		@Override
		public void addAt(IAsset asset, int position)
		{
			addAt(asset, position, null);
		}

		/**
		 * Codes that allow the row to be written: -1 and 0, plus 13, 14 and 17, which
		 * isPermittedCode does not treat as permitted. Integer.MAX_VALUE, set by
		 * PermissionRequestTask when permission is required but not requested, is queueable only
		 * while permission when queued is not required.
		 */
		private boolean isQueueableCode(int permissionCode){
			switch (permissionCode){
				case -1: return true;
				case 0: return true;
				case 13: return true;
				case 14: return true;
				case 17: return true;
				case Integer.MAX_VALUE: return !backplaneSettings.getRequirePermissionWhenQueued();
				default: return false;
			}
		}

		/**
		 * Sent to observers as the permitted flag. A code can be queueable without being
		 * permitted; for example 13 gives queued true and permitted false.
		 */
		private boolean isPermittedCode(int permissionCode){
			switch (permissionCode){
				case -1: return true;
				case 0: return true;
				case Integer.MAX_VALUE: return !backplaneSettings.getRequirePermissionWhenQueued();
				default: return false;
			}
		}

		private void queueAsset(IAsset asset, int position, int permissionCode, IQueuedAssetPermissionObserver obs){
			// A code that cannot be queued skips every database write, broadcast and event, but
			// the observer is still told, with queued false.
			boolean queued = isQueueableCode(permissionCode);
			if(queued){
				ContentValues cv = toContentValues(asset);
				// The given position replaces any queuePosition already present in the asset's own
				// content values.
				cv.put("queuePosition", position);
				IEngVAsset eav = (IEngVAsset)asset;
				// This reads the code stored on the asset, not the permissionCode argument. A
				// stored -1 leaves the permission columns out of the update.
				int code = eav.getDownloadPermissionCode();
				if (code != -1){
					cv.put("downloadPermissionCode", code);
					if (code != 0) {
						cv.put("errorType", asset.getDownloadStatus());
						// These three codes set errorCount to 3, so the row counts in
						// maxErroredCount and a later resetErrors counts as a max-error reset.
						if ((code == -62)
								|| (code == -300)
								|| (code == -64)
								) {
							cv.put("errorCount", 3);
						}
					}
					cv.put("downloadPermissionResponse", eav.getBase64AssetPermission());
				}
				// The row is changed by an update on the add path with the asset id appended, so
				// it must already exist, as insertAsset ensures for created assets.
				context.getContentResolver().update(ContentUris.withAppendedId(addUri(),asset.getId()), cv, null, null);
				broadcastExpiry();
				// Records the network at queue time: cellular when CommonUtil reports a cell
				// connection, otherwise wifi.
				String network = CommonUtil.NetworkHelpers.isCell(CommonUtil.getApplicationContext()) ? "cellular" : "wifi";
				IEngVEvent event = InterfaceFactory.virtuosoEvent("queue_for_download", asset.getAssetId(), network);
				events.addEvent(event);
			}
			if (obs != null){
				// Called on both outcomes, so a caller waiting for this callback always receives
				// one once the permission result is known.
				obs.onQueuedWithAssetPermission(queued, isPermittedCode(permissionCode), asset, permissionCode);
			}
		}

		/**
		 * Per call adds with deferred obs support
		 * @param asset
		 * @param position
		 * @param obs
		 */
		@Override
		public void addAt(IAsset asset, int position, IQueuedAssetPermissionObserver obs) {
			addAt(asset, position, obs, true);
		}

		/**
		 * Per call adds with deferred obs support
		 * @param asset
		 * @param position
		 * @param obs
		 */
		public void addAt(IAsset asset, int position, IQueuedAssetPermissionObserver obs, boolean explicitPermission) {
			// Blocks the caller until the permission request posted with CommonUtil.post
			// completes; on a failure the asset is not queued and obs is told so.
			if(asset == null)
				return;
			//Must be IEngVAsset, it should be IEngVAsset so cast
			FutureTask<IAssetPermission> permissionRequest = new FutureTask<>(new PermissionRequestTask((IEngVAsset)asset, explicitPermission));
			// The cast in the task constructor sits outside the try, so a non-engine IAsset makes
			// the ClassCastException reach the caller before any request is posted.
			CommonUtil.post(permissionRequest);
			try {
				// get waits with no timeout. An exception inside the task comes back as an
				// ExecutionException and is handled by the catch below.
				int permissionCode =  permissionRequest.get().getPermission();
				queueAsset(asset, position, permissionCode, obs);
			} catch (Exception e) {
				e.printStackTrace();
				// On failure the observer gets queued false and permitted false, along with
				// whatever code the asset last stored.
				if (obs != null)
					obs.onQueuedWithAssetPermission(false, false, asset, ((IEngVAsset)asset).getDownloadPermissionCode());
			}
		}
		
		@Override
		public void move(IAsset asset, int position)
		{
			if (asset == null){
				return;
			}
			// Sends the asset's full content values along with the new position, so a move also
			// saves other edited fields; move(int) sends only the position.
			updatePosition(asset.getId(), position, toContentValues(asset));
		}
		
		@Override
		public void move(int assetId, int position)
		{
			updatePosition(assetId, position, null);
		}
		
		@Override
		public void flush() {
			// Same bracket as deleteAll: flush observers are notified, the flush update runs on
			// the caller's thread, and then flush_complete is notified.
			context.getContentResolver().
					notifyChange(Uri.parse("content://" + authority + "/downloads/flush"), null);
			context.getContentResolver().update(flushUri(), new ContentValues(), null, null);
			context.getContentResolver().
					notifyChange(Uri.parse("content://" + authority + "/downloads/flush_complete"), null);

		}
		
		@Override
		public boolean resetErrors(int assetId) {
			//When the asset had reached the error limit, report a max error reset event.
			Cursor cursor = null;
			try {
                IAsset asset = null;
                boolean isMaxErrorReset = false;
                boolean itemReset = false;
                try
                {
                    // The row is read first because the error count has to be known before the
                    // reset update is sent.
                    cursor = context.getContentResolver().query(ContentUris.withAppendedId(assetItemUri(), assetId), null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        asset = (IAsset) identifierFromCursor(cursor);
                        // The cursor is closed and set to null early, so the finally block does
                        // not close it again.
                        cursor.close();
                        isMaxErrorReset = asset.getErrorCount() >= 3;
						cursor = null;
						// Success means exactly one row was updated; zero or several rows count as
						// not reset.
						itemReset = context.getContentResolver().update(ContentUris.withAppendedId(resetUri(),assetId), new ContentValues(), null, null) == 1;
                    }
					else
					{
						// No readable row: the reset is still sent, but no max-error event can
						// follow because isMaxErrorReset stays false and asset stays null.
						itemReset = context.getContentResolver().update(ContentUris.withAppendedId(resetUri(), assetId), new ContentValues(), null, null) == 1;
					}
                    if (itemReset && isMaxErrorReset) {
                        CnCLogger.Log.d("Reporting max errors reset log event.");
                        // A fresh EventInstance is built here from the same context and authority
                        // as the shared events field.
                        EventInstance eventsCheck = new EventInstance(Assets.this.context, Assets.this.authority);
                        eventsCheck.addEvent(InterfaceFactory.virtuosoEvent("max_error_reset", asset.getAssetId()));
                    }
                    return itemReset;
                } catch (Exception e) {
                    CnCLogger.Log.d("Exception is gracefully handled.  Logging for tracking.", e);
                }

                // Reached only after an exception, returning true if the reset update had already
                // succeeded before it.
                return itemReset;
            }
            finally
            {
                if (cursor!=null && !cursor.isClosed()) cursor.close();
            }
		}
		
		/**
		 * move(int) passes null, so new values are made. Otherwise the position is added to the
		 * values built by toContentValues.
		 */
		private void updatePosition(int assetId, int position, ContentValues cv)
		{
			if (cv==null){
				cv = new ContentValues();
			}
			cv.put("queuePosition", position);
			context.getContentResolver().update(ContentUris.withAppendedId(moveUri(),assetId), cv, null, null);
		}

		/**
		 * Resets all permission codes on assets.
         */
		public void resetAllPermissionsOnAssets(){
			try {
				// Each reset method sends an empty update to /queue/reset plus its own suffix, and
				// any exception is only logged.
				context.getContentResolver().update(resetUriWithSuffix("perm"), new ContentValues(), null, null);
			} catch (Exception e) {
				CnCLogger.Log.d("Exception is gracefully handled.  Logging for tracking.", e);
			}
		}

		public void resetMADPermissionsOnAssets(){
			try {
				context.getContentResolver().update(resetUriWithSuffix("mad"), new ContentValues(), null, null);
			} catch (Exception e) {
				CnCLogger.Log.d("Exception is gracefully handled.  Logging for tracking.", e);
			}
		}

		public void resetMDAPermissionsOnAssets(){
			try {
				context.getContentResolver().update(resetUriWithSuffix("mda"), new ContentValues(), null, null);
			} catch (Exception e) {
				CnCLogger.Log.d("Exception is gracefully handled.  Logging for tracking.", e);
			}
		}

		public void resetMACPermissionsOnAssets(){
			try {
				context.getContentResolver().update(resetUriWithSuffix("mac"), new ContentValues(), null, null);
			} catch (Exception e) {
				CnCLogger.Log.d("Exception is gracefully handled.  Logging for tracking.", e);
			}
		}

		/**
		 * Return the next item that needs downloading.  Usually
		 * this will be the first available item in the queue
		 * @return asset or null
		 */
		public IIdentifier getNextDownload()
		{
			Cursor cursor = null;
			IIdentifier next = null;
			try
			{
				// The next-download path decides which rows are eligible. This method takes the
				// one with the lowest queuePosition and returns null when there is none, the
				// cursor is null, or an error is logged.
				cursor = context.getContentResolver().query(nextDownloadUri(), null, null, null, "queuePosition ASC");

				if (cursor!=null && cursor.moveToFirst()){
					next = identifierFromCursor(cursor);
					cursor.close();
					cursor = null;
				}
			}
			catch(Exception e)
			{
			    CnCLogger.Log.d("Exception is gracefully handled.  Logging for tracking.", e);
            }
			finally
			{
				if (cursor!=null && !cursor.isClosed()) cursor.close();
			}
			return next;
		}
		
		/**
		 * Updates an asset from the downloader.
		 * @param asset - To update
		 * @return if was found and updated
		 */
		public boolean updateFromDownloader(IEngVAsset asset, boolean silent) {
			// silent selects internal/silentupdate instead of internal/update; both send the
			// asset's full content values for its id.
			return updateRow(ContentUris.withAppendedId(silent ? internalSilentUpdateUri() : internalUpdateUri(),asset.getId()), toContentValues(asset));
		}
		
		/**
		 * Marks an asset as complete
		 * @param ea
		 * @return
		 */
		public boolean markComplete(IEngVAsset ea){
			return updateRow(ContentUris.withAppendedId(downloadCompleteUri(),ea.getId()), toContentValues(ea));
		}
		
		/**
		 * Marks an asset as errored
		 * @param ea
		 * @return
		 */
		public boolean markErrored(IEngVAsset ea) {
			// Uses the maxerror path once the error count has reached
			// DownloaderImpl.MAX_DOWNLOAD_ERRORS. For example, with that limit at 3, counts 0 to 2
			// use the error path and 3 or more the maxerror path.
			return updateRow(ContentUris.withAppendedId(ea.getErrorCount() >= DownloaderImpl.MAX_DOWNLOAD_ERRORS.intValue() ? maxErrorUri() : downloadErrorUri(),ea.getId()), toContentValues(ea));
		}

		/**
		 * Requests download permission for an asset being queued.
		 * Permission requests only occur if at least one download limit applies
		 * and the request is explicit or permission is required when queued.
		 */
		private final class PermissionRequestTask implements Callable<IAssetPermission> {
			private final IEngVAsset asset;
			/**
			 * When true, the request is sent even if the settings do not require permission when
			 * queued. addAt passes its explicitPermission flag here.
			 */
			private final boolean force;

			@Override
			public IAssetPermission call() throws Exception {
				return requestPermission();
			}

			PermissionRequestTask(IEngVAsset virtuosoAsset, boolean forceDirect) {
				this.asset = virtuosoAsset;
				this.force = forceDirect;
			}

			public IAssetPermission requestPermission() throws Exception {
				boolean permissionRequired = false;
				//Any limit set alone triggers permission requests
				if (!backplaneSettings.getBackplaneFeatureDisabled()){
					// A limit of -1 means unset, so any limit of 0 or more, the always-request
					// setting, or a per-asset limit makes permission required. For example,
					// maxDownloadsPerAccount 5 with everything else -1 requires it. With the
					// backplane feature disabled nothing is required.
					permissionRequired = backplaneSettings.getMaxDownloadsPerAccount()>-1
							|| backplaneSettings.getMaxDownloadsPerAsset()>-1
							|| backplaneSettings.getMaxCopiesPerAsset()>-1
							|| settings.alwaysRequestPermission()
							|| asset.getAssetDownloadLimit() > -1;
				}
				// The request is actually sent only when it is forced or when the settings require
				// permission at queue time.
				if (permissionRequired && (force || backplaneSettings.getRequirePermissionWhenQueued())) {
					Bundle result = new Bundle();
					// The end and removed reports go first and all three requests write into the
					// same result bundle; the outcomes of the first two are not checked here.
					new DownloadEndPermissionRequest(context, authority).executeToJson(context, result);
					new DownloadsRemovedRequest(context, authority).executeToJson(context, result);
					DownloadStartPermissionRequest request = new DownloadStartPermissionRequest(context,
							authority, asset.getAssetId(), asset.getUuid(), asset.getAssetDownloadLimit());
					request.executeToJson(context, result);
					IAssetPermission assetPermission = request.getAssetPermission();
					// The response and its code are stored on the asset so queueAsset can write
					// them into the row. A denial also copies the asset status into the download
					// status, which queueAsset stores as errorType.
					asset.setPermissionResponse(assetPermission);
					asset.setDownloadPermissionCode(assetPermission.getResponseCode());
					if (assetPermission.isDenied()) {
						asset.setDownloadStatus(assetPermission.getAssetStatus());
					}
					// Returns the response as read back from the asset rather than the local
					// assetPermission object.
					return asset.getLastPermissionResponse();
				}
				if (permissionRequired) {
					// Placeholder for "required but not asked now": Integer.MAX_VALUE, which
					// isQueueableCode accepts only while permission when queued is not required.
					AssetPermissionResponse response = new AssetPermissionResponse(Integer.MAX_VALUE, Integer.MIN_VALUE,
							Integer.MIN_VALUE);
					asset.setPermissionResponse(response);
					return response;
				}
				// -1 marks that no permission is needed at all, and it is both queueable and
				// permitted.
				AssetPermissionResponse response = new AssetPermissionResponse(-1, Integer.MIN_VALUE, Integer.MIN_VALUE);
				asset.setPermissionResponse(response);
				return response;
			}

		}
	}
	
	/**
	 * Public cursors read assets/expiredAssets, while getList reads internal/expiredAssets ordered
	 * by modifyTime, oldest first.
	 */
	public final class Expired implements IAssetProvider
	{
		@Override
		final public Uri CONTENT_URI() {
			return Uri.parse("content://" + authority + "/assets/expiredAssets");
		}
		
		final private Uri internalUri()
		{
			return Uri.parse("content://" + authority + "/internal/expiredAssets");
		}
		
		@Override
		public Cursor getCursor()
		{
			return getCursor(null, null, null, null);
		}

		@Override
		public Cursor getCursor(String[] projection, String selection,
				String[] selectionArgs) {
			return getCursor(projection, selection, selectionArgs, null);
		}

		@Override
		public Cursor getCursor(String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {
			return context.getContentResolver().query(CONTENT_URI(), projection, selection, selectionArgs, sortOrder);
		}
		
		public List<IIdentifier> getList() {
			return Assets.this.queryPaged(new NullAssetProvider(){

				@Override
				public Cursor getCursor(String[] projection, String selection,
						String[] selectionArgs, String sortOrder) {
					return context.getContentResolver().query(internalUri(), projection, selection, selectionArgs, sortOrder);
				}
	        	
	        }
			, "modifyTime ASC");
		
	    }
	}
	
	/**
	 * Public cursors read assets/downloaded, while getList reads internal/downloaded oldest
	 * creationTime first through queryPaged.
	 */
	public final class Downloaded implements IAssetProvider
	{
		@Override
		final public Uri CONTENT_URI() {
			return Uri.parse("content://" + authority + "/assets/downloaded");
		}
		
		final private Uri internalUri()
		{
			return Uri.parse("content://" + authority + "/internal/downloaded");
		}
		
		@Override
		public Cursor getCursor()
		{
			return getCursor(null, null, null, null);
		}

		@Override
		public Cursor getCursor(String[] projection, String selection,
				String[] selectionArgs) {
			return getCursor(projection, selection, selectionArgs, null);
		}

		@Override
		public Cursor getCursor(String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {
			return context.getContentResolver().query(CONTENT_URI(), projection, selection, selectionArgs, sortOrder);
		}
		
		public List<IIdentifier> getList() {
			return Assets.this.queryPaged(new NullAssetProvider(){

				@Override
				public Cursor getCursor(String[] projection, String selection,
						String[] selectionArgs, String sortOrder) {
					return context.getContentResolver().query(internalUri(), projection, selection, selectionArgs, sortOrder);
				}
	        	
	        }
			, "creationTime ASC");
		
	    }
	}
	
	/**
	 * Public cursors read assets/deferred, while getList reads content/deferred rather than an
	 * internal path, oldest creationTime first.
	 */
	public final class Deferred implements IAssetProvider
	{
		@Override
		final public Uri CONTENT_URI() {
			return Uri.parse("content://" + authority + "/assets/deferred");
		}
		
		final private Uri internalUri()
		{
			return Uri.parse("content://" + authority + "/content/deferred");
		}
		
		@Override
		public Cursor getCursor()
		{
			return getCursor(null, null, null, null);
		}

		@Override
		public Cursor getCursor(String[] projection, String selection,
				String[] selectionArgs) {
			return getCursor(projection, selection, selectionArgs, null);
		}

		@Override
		public Cursor getCursor(String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {
			return context.getContentResolver().query(CONTENT_URI(), projection, selection, selectionArgs, sortOrder);
		}
		
		public List<IIdentifier> getList() {
			return Assets.this.queryPaged(new NullAssetProvider(){

				@Override
				public Cursor getCursor(String[] projection, String selection,
						String[] selectionArgs, String sortOrder) {
					return context.getContentResolver().query(internalUri(), projection, selection, selectionArgs, sortOrder);
				}
	        	
	        }
			, "creationTime ASC");
		
	    }
	}
	
	/**
	 * Assets managed by feeds. Cursors and the unfiltered getList read managed/root, the filtered
	 * lists add subscription and state conditions, and writes go through managed/update.
	 */
	public final class ManagedFeedFiles implements IAssetProvider
	{
		@Override
		final public Uri CONTENT_URI() {
			return Uri.parse("content://" + authority + "/managed/root");
		}

		final public Uri CONTENT_MANAGED_UPDATE_URI() {return Uri.parse("content://" + authority + "/managed/update");}
		
		@Override
		public Cursor getCursor()
		{
			return getCursor(null, null, null, null);
		}

		@Override
		public Cursor getCursor(String[] projection, String selection,
				String[] selectionArgs) {
			return getCursor(projection, selection, selectionArgs, null);
		}

		@Override
		public Cursor getCursor(String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {
			return context.getContentResolver().query(CONTENT_URI(), projection, selection, selectionArgs, sortOrder);
		}
		
		/**
		 * Access all managed files
		 * @return
		 */
		public List<IIdentifier> getList() {
			// Passes itself as the provider, so paging queries managed/root with no selection at
			// all.
			return Assets.this.queryPaged(this
					, "creationTime ASC");
		}
		
		/**
		 * Access all managed files for a given feed
		 * @param feedId
		 * @return
		 */
		public List<IIdentifier> getList(final String feedId) {
			return Assets.this.queryPaged(new NullAssetProvider(){
				@Override
				public Uri CONTENT_URI() {
					return ManagedFeedFiles.this.CONTENT_URI();
				}

				@Override
				public Cursor getCursor(String[] projection, String selection,
						String[] selectionArgs, String sortOrder) {
					
					// subscribed=1 is always applied. A null or empty feedId drops the feed
					// filter, so subscribed files of every feed are returned.
					String where = "subscribed=1";
					String[] wargs = null;
					if (!TextUtils.isEmpty(feedId)){
						where = where + " AND feedUuid=?";
						wargs = new String[]{feedId};
					}					
					return context.getContentResolver().query(CONTENT_URI(), projection, where, wargs, sortOrder);
				}
	        	
	        }
			, "creationTime ASC");
		}

		/**
		 * Access a list of downloaded managed files for a given feed file
		 * @param feedId
		 * @return
		 */
		public List<IIdentifier> getDownloadedList(final String feedId){
			return Assets.this.queryPaged(new NullAssetProvider(){
						@Override
						public Uri CONTENT_URI() {
							return ManagedFeedFiles.this.CONTENT_URI();
						}

						@Override
						public Cursor getCursor(String[] projection, String selection,
												String[] selectionArgs, String sortOrder) {

							// Downloaded here means not pending, contentState 0 and an errorType
							// other than 11, optionally for one feed.
							String where = "subscribed=1 AND pending=0 AND errorType != 11 AND contentState=0";
							String[] wargs = null;
							if (!TextUtils.isEmpty(feedId)){
								where = where + " AND feedUuid=?";
								wargs = new String[]{feedId};
							}
							return context.getContentResolver().query(CONTENT_URI(), projection, where, wargs, sortOrder);
						}
	        	
					} , "creationTime ASC");

		}

		/**
		 * Access a list of queued managed files for a given feed file
		 * @param feedId
		 * @return
		 */
		public List<IIdentifier> getQueuedList(final String feedId){
			return Assets.this.queryPaged(new NullAssetProvider(){
						@Override
						public Uri CONTENT_URI() {
							return ManagedFeedFiles.this.CONTENT_URI();
						}

						@Override
						public Cursor getCursor(String[] projection, String selection,
												String[] selectionArgs, String sortOrder) {

							// Queued here means pending, contentState 0 and an errorType other
							// than 0, optionally for one feed.
							String where = "subscribed=1 AND pending=1 AND errorType != 0 AND contentState=0";
							String[] wargs = null;
							if (!TextUtils.isEmpty(feedId)){
								where = where + " AND feedUuid=?";
								wargs = new String[]{feedId};
							}
							return context.getContentResolver().query(CONTENT_URI(), projection, where, wargs, sortOrder);
						}

					} , "creationTime ASC");

		}

		/**
		 * Updates a managed file in the db
		 * @param asset
		 * @return
         */
		public boolean update(IEngVAsset asset){
			// Writes the asset's full content values through managed/update with its id appended;
			// false when no row changed or the update threw.
			return updateRow(ContentUris.withAppendedId(CONTENT_MANAGED_UPDATE_URI(), asset.getId()), toContentValues(asset));
		}

		/**
		 * Manages an asset that is a feed file
		 * @param feedId
		 * @param assetId
         * @return
         */
		public boolean manageAsset(String feedId, int assetId){
			// Only subscribed and feedUuid change, which makes the asset appear in getList(feedId)
			// for that feed.
			ContentValues vals = new ContentValues();
			vals.put("subscribed", 1);
			vals.put("feedUuid", feedId);
			return updateRow(ContentUris.withAppendedId(CONTENT_MANAGED_UPDATE_URI(), assetId), vals);
	    }
	}
	
	/**
	 * Feed records at /feed. Unlike the asset providers, it builds VirtuosoFeed objects and pages
	 * getList itself.
	 */
	public final class Feeds implements IAssetProvider
	{
		@Override
		public Uri CONTENT_URI() {
			return Uri.parse("content://" + authority + "/feed");
		}		
		
		private Uri countUri()
		{
			return Uri.parse("content://" + authority+"/feedCount");
		}

		private Uri feedByCidUri(String cid)
		{
			return Uri.parse("content://" + authority+"/feed/cid/"+cid);
		}
		
		private Uri feedUri(long id) {
			return ContentUris.withAppendedId(CONTENT_URI(), id);
		}
		
		/**
		 * An empty contentId returns null. Otherwise a new VirtuosoFeed is returned even when no
		 * row matches, filled from the row only if one is found.
		 */
		public VirtuosoFeed get(String contentId) {
			if (TextUtils.isEmpty(contentId))
				return null;
			
			VirtuosoFeed feed = new VirtuosoFeed(contentId);
			
			Cursor cursor = null;
			try {
				// The content id becomes the last path segment after feed/cid/.
				cursor = context.getContentResolver().query(feedByCidUri(contentId), null, null, null, null);
				if (cursor != null) {
				    if (cursor.moveToFirst()) {
				        feed.readFromCursor(cursor);
				    }
					cursor.close();
					cursor = null;
				}
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
					cursor = null;
				}
			}
			return feed;
		}
		
		/**
		 * Reads the first column of the first row from feedCount. A missing row or an exception
		 * leaves the count at 0.
		 */
		public long count()
		{
			Cursor countCursor = null;
			long count = 0;
			try
			{
				countCursor = queryByUri(countUri());
				if (countCursor != null && countCursor.moveToFirst())
				{
					count = countCursor.getLong(0);
	                countCursor.close();
				}
			}
			catch (Exception e)
			{
				CnCLogger.Log.d("This exception is handled gracefully.  Reporting for tracking purposes.", e);
			}
			finally
			{
				if (countCursor != null && !countCursor.isClosed())
				    countCursor.close();
			}
			CnCLogger.Log.d("Feed count is: "+count);
			return count;
		}
		
		public boolean hasSubscriptions() {
			// True once count reports at least one feed; an error in count makes this false.
			return (count() > 0);
		}
		
		/**
		 * Same 250-row paging as queryPaged, ordered by _ID, but each row becomes a VirtuosoFeed.
		 * An exception returns the feeds gathered so far.
		 */
		public List<IIdentifier> getList() {
			List<IIdentifier> feeds = new ArrayList<IIdentifier>();
			int i = 0;
			int r = 250;
			String limitRule = ""+i + ", "+r;
			Cursor c = null;
			try
			{
				c = getCursor(null, null, null, BaseColumns._ID +" ASC LIMIT "+limitRule);
				while (c!=null && c.getCount()>0)
				{
					CnCLogger.Log.i(Feeds.class.getName(),"retrieving paged results: ["+c.getCount()+", "+limitRule+"]");
					if (c.moveToFirst())
					{
						do
						{
							feeds.add(new VirtuosoFeed(c));
						}
						while (c.moveToNext());
					}
					i+=r;
					limitRule = ""+i+", "+r;
					c.close();
					c = getCursor(null, null, null, BaseColumns._ID +" ASC LIMIT "+limitRule);
				}
			}
			catch (Exception e)
			{
			    CnCLogger.Log.d("This exception is handled gracefully.  Reporting for tracking purposes.", e);
            }
			finally
			{
			    if (c!=null && !c.isClosed())
                    c.close();
			}
			return feeds;
		}

		/**
		 * Access all assets for a feed file
		 * @param feed
		 * @return
         */
		public List<IIdentifier> getAssets(VirtuosoFeed feed) {
			// Passes the feed's uuid to managedFeedFiles.getList, so a feed with an empty uuid
			// returns subscribed files of all feeds.
			return managedFeedFiles.getList(feed.getUuid());
		}
		
		@Override
		public Cursor getCursor() {
			return getCursor(null, null, null, null);
		}

		@Override
		public Cursor getCursor(String[] projection, String selection,
				String[] selectionArgs) {
			return getCursor(projection, selection, selectionArgs, null);
		}

		@Override
		public Cursor getCursor(String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {
			return queryUri(CONTENT_URI(), projection, selection, selectionArgs, sortOrder);
		}
		
		private Cursor queryByUri(Uri theUri)
		{
			return queryUri(theUri, null, null, null, null);
		}
		
		private Cursor queryUri(Uri theUri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
		{
			return context.getContentResolver().query(theUri, projection, selection, selectionArgs, sortOrder);
		}
		
		/**
		 * Save a feed.  The feed will have its id updated if it is newly created
		 * @param feed - To persist
		 * @return true if successfully saved
		 */
		public boolean save(VirtuosoFeed feed)
		{
		    // isNew chooses between inserting a new feed and updating the row with the feed's id.
		    if (feed.isNew())
		    {
		        try
		        {
		        	int id = Integer.parseInt(context.getContentResolver().insert(CONTENT_URI(), feed.getContentValues()).getPathSegments().get(1));
		            feed.setId(id);
		            return true;
		        }
		        catch (Exception e)
		        {
		        	CnCLogger.Log.e("feed Creation failed ", e);
		            return false;
		        }
		    }
		    else
		    {
		        int i = 0;
		        try
		        {
		            i = context.getContentResolver().update(feedUri(feed.getId()), feed.getContentValues(), null, null);
		            // Any count other than exactly one row is logged, but any positive count still
		            // returns true.
		            if (i!=1)
		            {
		            	CnCLogger.Log.e("feed update for("+feed.getId()+") failed "+i);
		            }
		        }    
		        catch (Exception e)
		        {
		        	CnCLogger.Log.e("feed update failed ", e);
		            return false;
		        }
		        return (i > 0);
		    }
		}
    }

	/**
	 * Feed files at feed/deferred. getList(feedId) keeps autoCreated=1 rows, optionally for one
	 * feed, while getList() pages every row unfiltered.
	 */
	public final class DeferredFeedFiles implements IAssetProvider
	{
		@Override
		final public Uri CONTENT_URI() {
			return Uri.parse("content://" + authority + "/feed/deferred");
		}

		@Override
		public Cursor getCursor()
		{
			return getCursor(null, null, null, null);
		}

		@Override
		public Cursor getCursor(String[] projection, String selection,
								String[] selectionArgs) {
			return getCursor(projection, selection, selectionArgs, null);
		}

		@Override
		public Cursor getCursor(String[] projection, String selection,
								String[] selectionArgs, String sortOrder) {
			return context.getContentResolver().query(CONTENT_URI(), projection, selection, selectionArgs, sortOrder);
		}

		public List<IIdentifier> getList(final String feedId) {
			return Assets.this.queryPaged(new NullAssetProvider(){
						@Override
						public Uri CONTENT_URI() {
							return DeferredFeedFiles.this.CONTENT_URI();
						}

						@Override
						public Cursor getCursor(String[] projection, String selection,
												String[] selectionArgs, String sortOrder) {
							String where = "autoCreated=1";
							String[] wargs = null;
							if (!TextUtils.isEmpty(feedId)){
								where = where + " AND feedUuid=?";
								wargs = new String[]{feedId};
							}
							return context.getContentResolver().query(CONTENT_URI(), projection, where, wargs, sortOrder);
						}

					}
					, "creationTime ASC");
		}

		public List<IIdentifier> getList() {
			return Assets.this.queryPaged(this
					, "creationTime ASC");
		}
	}

	/**
	 * Base for one-off providers that override only the four-argument getCursor, the single
	 * overload queryPaged calls; every other method answers null.
	 */
	class NullAssetProvider implements IAssetProvider
	{
		@Override
		public Uri CONTENT_URI() {
			return null;
		}

		@Override
		public Cursor getCursor() {
			return null;
		}

		@Override
		public Cursor getCursor(String[] projection, String selection,
				String[] selectionArgs) {
			return null;
		}

		@Override
		public Cursor getCursor(String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {
			return null;
		}
	}
	
    /**
     * Engine assets supply their own full values. Any other IAsset gets the client-editable
     * fields, and segmented ones also get bitrate, audio bitrate, target duration and segment
     * count. A null asset yields empty values.
     */
    private ContentValues toContentValues(IAsset asset) {
        ContentValues contentValues = null;
        if(asset instanceof IEngVAsset) {
        	contentValues = ((IEngVAsset)asset).getContentValues();
        }
        else {
        	contentValues = new ContentValues();
        	if(asset != null) {
        		contentValues.put("firstPlayTime", asset.getFirstPlayTime());
        		contentValues.put("description", asset.getMetadata());
    			contentValues.put("startWindow", asset.getStartWindow());
    			contentValues.put("ead", asset.getEad());
    			contentValues.put("eap", asset.getEap());
    			contentValues.put("endWindow", asset.getEndWindow());
    			contentValues.put("customHeaders", CommonUtil.bundleToJsonString(asset.getCustomHeaders(), "headers"));
				contentValues.put("assetDownloadLimit", asset.getAssetDownloadLimit());
        	}
        	if(asset instanceof ISegmentedAsset) {
        		ISegmentedAsset segmentedAsset = (ISegmentedAsset)asset;
        		contentValues.put("bitrate", segmentedAsset.getBitRate());
        		contentValues.put("audio_bitrate", segmentedAsset.getAudioBitRate());
        		contentValues.put("targetDuration", segmentedAsset.getTargetDuration());
        		contentValues.put("hlsFragmentCount", segmentedAsset.getTotalSegments());
				contentValues.put("assetDownloadLimit", asset.getAssetDownloadLimit());
        	}
        	else if(asset instanceof IFile) {
        		
        	}
        }
        return contentValues;
    }
	
	private boolean insertAsset(final IEngVAsset newAsset) throws AssetCreationFailedException {
		boolean hasParentUUID = false;
		// The authority is stored on the asset first. The path from assetFilePath becomes the base
		// directory for type 4 and the file path for type 1, the same codes identifierFromCursor
		// reads back.
		newAsset.setClientProviderAuth(authority);
		String localPath = VirtuosoContentBox.assetFilePath(newAsset, context.getContentResolver(), authority, context);
    	if(newAsset.getType() == 4){
    		((IEngVSegmentedFile)newAsset).setLocalBaseDir(localPath);
    	}else if(newAsset.getType() == 1){
    		((IEngVFile)newAsset).setFilePath(localPath);
    	}
    	long now = (new Date()).getTime() /1000;
    	// window starts now and never ends
    	newAsset.setStartWindow(now);
    	// The window opens now, in seconds, and never closes. ead and eap start from the
    	// backplane's getExpiryAfterDownload and getExpiryAfterPlay values.
    	newAsset.setEndWindow(Long.MAX_VALUE);
    	// Initialise the EAD and EAP values.
    	newAsset.setEad(backplaneSettings.getExpiryAfterDownload());
		newAsset.setEap(backplaneSettings.getExpiryAfterPlay());
		
		// Insert the parent
		final ContentValues values = toContentValues(newAsset);
		values.put("modifyTime", now);
		values.put("creationTime",now);
		// modifyTime and creationTime share the same second, and manifest_string starts empty.
		values.put("manifest_string", "");
		CnCLogger.Log.d("inserting into db:  "+newAsset.getUuid());
		Uri uri = context.getContentResolver().insert(contentUri(), values);
		// A null URI means the insert failed. It is raised as AssetCreationFailedException, which
		// the create methods turn into a null result.
		if (uri == null)
		{
			throw new AssetCreationFailedException("DB creation error");
		}

		// The id is path segment 1 of the new row's URI, as in Feeds.save. Later updates and
		// deletes for this asset are keyed by it.
		int id = Integer.parseInt(uri.getPathSegments().get(1));
		newAsset.setId(id);		
		// Returns false on every path that completes; failure is reported only by the exception.
		return hasParentUUID;
	}
	
	/**
	 * One-field box written by an observer callback and read after the latch is released.
	 */
	private class ResultHolder {
		IIdentifier asset = null;
	}
	

	@Override
	public void getParserLock(String name)
	{
		parserLock.lock();
		// r allows 11 timed waits: it starts at 10, drops on each 120-second timeout, and the loop
		// ends once it is below 0. So a count that is never released is overridden after about 22
		// minutes.
		int r = 10;
		try
		{
			// A signal wakes the wait without using up a retry. The loop then rechecks the count
			// and waits again if another parse took the slot first.
			while (parsingCount.get()>0 && r>=0)
			{
				CnCLogger.Log.d("Waiting on parsing for: "+name);
				boolean flag = parserCondition.await(120, TimeUnit.SECONDS);
				if (!flag)
				{
					CnCLogger.Log.d("Timed out waiting for the parser queue.");
					--r;
				}
			}
			// Incremented whether the wait ended because the count reached 0 or because the
			// retries ran out, so after timeouts the count can exceed 1.
			parsingCount.incrementAndGet();
			CnCLogger.Log.d("Start parsing for: "+name);
		}
		catch (InterruptedException e)
		{
			// On interrupt the method returns without incrementing. releaseParserLock clamps the
			// later decrement if it would go below 0.
			CnCLogger.Log.d("Caught interrupted exception on parser lock");
		}
		finally
		{
			parserLock.unlock();
		}
	}
	
	private void releaseParserLock()
	{
		parserLock.lock();
		try
		{
			// Clamps a negative count back to 0. For example, a release with no matching increment
			// takes the count from 0 to -1 and then back to 0.
			int val = parsingCount.decrementAndGet();
			if (val<0)
			{
				parsingCount.compareAndSet(val, 0);
			}
			// signal wakes a single waiting parse per release, matching one count released.
			parserCondition.signal();
		}
		finally
		{
			parserLock.unlock();
		}
	}
	
	/**
	 * Convenience overload with no original manifest, so no original_manifest file is written and
	 * no extra variants are merged.
	 */
	private void notifyObserver(ISegmentedAssetFromParserObserver observer, ISegmentedAsset asset, int errorCode, boolean queued) {
		notifyObserver(observer, asset, errorCode, queued, null);
	}
	
	/*
	* Optionally pass an original manifest - if not null, this will be saved in a file
	* and its stream variants with supported audio are added to the generated manifest.
	* */
	private void notifyObserver(ISegmentedAssetFromParserObserver observer, ISegmentedAsset asset, int errorCode, boolean queued, String originalManifest) {

		// Files are written only for a non-null asset. The parsing count is released and the
		// observer called in every case.
		if (asset!=null) {

			if(!TextUtils.isEmpty(originalManifest)) {
				// The file name is appended directly to the string from getLocalBaseDir.
				File origFile = new File(asset.getLocalBaseDir() + "original_manifest");
				try
				{
					// Ensure the file exists.
					if(!origFile.exists())
						origFile.createNewFile();
					// Okio writes the text as UTF-8. An IOException is printed and the rest of the
					// method still runs.
					BufferedSink sink = Okio.buffer(Okio.sink(origFile));
					sink.writeUtf8(originalManifest);
					sink.flush();
					sink.close();
				} catch (IOException e)
				{
					// could not create
					e.printStackTrace();
				}
			}

				// generate the local root manifest from the stored root manifest lines
				final StringBuilder mV = new StringBuilder();
				List<String> supportedAudioIds = new ArrayList<String>();
				Cursor csr = null;
				String streamLineToRetainIfNoSupportedRenditionFound = null;
				int insertIndex = 0;
				try {
					// Rows are the stored root manifest lines for this asset's uuid, ordered by
					// type descending. Columns line, lang, type and sub_folder are read by index 0
					// to 3.
					csr = context.getContentResolver().query(RootManifest.RootManifestColumns.CONTENT_URI(authority), new String[]{"line", "lang", "type", "sub_folder"}, "uuid=?", new String[]{asset.getUuid()}, "type DESC");
					if (csr != null && csr.getCount() > 0) {
						// The generated manifest uses CRLF line endings throughout, including the
						// inserted variants.
						mV.append("#EXTM3U"); 
						mV.append("\r\n");
						
						while (csr.moveToNext()) {
							String manifestLine = csr.getString(0);
							// Media lines have their URI_TAG placeholder replaced by a URL-encoded
							// local reference. For sub_folder en, lang en and type 3, it encodes
							// en/ followed by the authority and .m3u8?type=3&lang=en&sub=en; a
							// null language or folder becomes empty.
							if(manifestLine.startsWith("#EXT-X-MEDIA:")){
								String manifestLanguage = csr.getString(1);
								manifestLanguage = manifestLanguage == null ? "" : manifestLanguage;
								String manifestSubfolder = csr.getString(3);
								manifestSubfolder = manifestSubfolder == null ? "" : manifestSubfolder;
								String subfolderPath = manifestSubfolder;
								if(!subfolderPath.endsWith("/")){
									subfolderPath = subfolderPath + "/";
								}
								int manifestType = csr.getInt(2);
								manifestLine = manifestLine.replace("URI_TAG", URLEncoder.encode(subfolderPath + authority + ".m3u8?type=" + manifestType + "&lang=" + manifestLanguage + "&sub=" + manifestSubfolder, "UTF-8"));
								// Type 3 media lines add their group-id to supportedAudioIds. A
								// variant from the original manifest must name one of these ids in
								// its audio attribute to be merged below.
								if(manifestType == 3){
									Map<String, String> params = M3u8ParseUtils.parseMediaInfLine(manifestLine);
									supportedAudioIds.add(params.get("group-id"));
								}
							}
							mV.append(manifestLine);
							mV.append("\r\n");
							// Each stream line is followed by a placeholder path line with its
							// type. insertIndex moves past each such pair, so merged variants go
							// after the last stream entry, and the first stream line seen is
							// remembered.
							if (manifestLine.startsWith("#EXT-X-STREAM-INF:")) {
								mV.append("##REPLACE_WTIH_LOCALHOST_PATH##");
								mV.append(".m3u8?type=" + csr.getInt(2));
								mV.append("\r\n");
								// lastIndexOf finds the final CRLF. For a buffer of length 120
								// ending in CRLF it gives 118, insertIndex becomes 119, and the
								// later insert at insertIndex plus 1 lands at 120, just after that
								// pair.
								insertIndex = mV.lastIndexOf("\r\n") + 1;
								if (streamLineToRetainIfNoSupportedRenditionFound == null)
								{
									streamLineToRetainIfNoSupportedRenditionFound = manifestLine;
								}
							}
						}
					}
				} catch (Exception excep) {
					CnCLogger.Log.e("problem retrieving root cursor", excep);
				} finally {
					if (csr != null && !csr.isClosed())
						csr.close();
				}

				// With an original manifest, the first pass finds the URI line that follows the
				// remembered stream line. The second pass keeps every other stream line with that
				// same URI whose audio group and codecs are both wanted.
				if (originalManifest!=null) {
					List<String> result = new ArrayList<>();
					String originalStreamVariant = null;
					Scanner scan = new Scanner(originalManifest);
					while(scan.hasNextLine()) {
						//Find the variant URI of the retained stream line.
						String nextLine = scan.nextLine();
						if (nextLine.equals(streamLineToRetainIfNoSupportedRenditionFound)){
							 originalStreamVariant = scan.nextLine();
							 break;
						}

					}
					scan = new Scanner(originalManifest);
					while(scan.hasNextLine()) {
						String streamLine = scan.nextLine();
						//Other stream lines with the same variant URI are kept if their
						//audio group and codecs are supported.
						if (!streamLine.equals(streamLineToRetainIfNoSupportedRenditionFound) && streamLine.startsWith("#EXT-X-STREAM-INF:")) {
							// nextLine consumes the URI line, so the scanner does not treat it as
							// a stream line of its own.
							String streamVariant = scan.nextLine();
							if(streamVariant.equals(originalStreamVariant)){
								Map<String, String> params = M3u8ParseUtils.parseStreamInfLine(streamLine);
								boolean supportedAudio = supportedAudioIds.contains(params.get("audio"));
								boolean wantedAudio = hasWantedAudioCodec(params.get("codecs"));
								if (supportedAudio && wantedAudio){
									result.add(streamLine);
								}
							}
						}
					}

					// Extra variants are added only when some were kept and at least one stream
					// line was written. Each one points at the placeholder path with type 2.
					if(result.size()>0 && insertIndex!=0){
						StringBuilder header = new StringBuilder();
						// Add the remaining streams
						for (String entry : result) {
							header.append(entry);
							header.append("\r\n");
							header.append("##REPLACE_WTIH_LOCALHOST_PATH##.m3u8?type=2");
							header.append("\r\n");
						}
						mV.insert(insertIndex+1, header.toString());
					}
				}

				// With no root lines and nothing merged the buffer is empty, and no
				// generated_manifest file is written.
				if(mV.length()>0){
					File manifestFile = new File(asset.getLocalBaseDir() + "generated_manifest");
					try
					{
						// Ensure the file exists.
						if (!manifestFile.exists())
							manifestFile.createNewFile();
						BufferedSink sink = Okio.buffer(Okio.sink(manifestFile));
						sink.writeUtf8(mV.toString());
						sink.flush();
						sink.close();

					} catch (IOException e)
					{
						// could not create
						e.printStackTrace();
					}
				}
			}
		// Released before the callback, so a parse waiting in getParserLock can start while the
		// observer runs. An exception from the observer is logged, not rethrown.
		releaseParserLock();
		if(observer!=null){
			try {
			observer.complete(asset, errorCode, queued);
			}
			catch (Exception e) {
				CnCLogger.Log.e("unable to perform callback", e);
			}
		}
	}
	
	/**
	 * The arguments map by position into PopulateThread's HLS constructor: originalUrl becomes
	 * manifestName, description becomes assetFolder, intercept becomes retryFlag and
	 * virtuosoManifestType becomes remoteId.
	 */
	private void startPopulateHls(PopulateObserver observer, VirtuosoSegmentedFile populatedFile, HlsManifestWrapper parsedManifest, int limit, String originalUrl, String description, boolean intercept, String virtuosoManifestType)
	{
		if (observer == null) {
			throw new NullPointerException("observer");
		}
		new PopulateThread(observer, populatedFile, parsedManifest, limit, originalUrl, description, intercept, virtuosoManifestType).start();
	}
	
	/**
	 * originalUrl becomes manifestName and description becomes assetFolder. Each call starts a new
	 * thread that calls the observer when done.
	 */
	private void startPopulateHss(PopulateObserver observer, HssManifestWrapper parsedManifest, int limit, int offset, String originalUrl, String description) {
		if (observer == null) {
			throw new NullPointerException("observer");
		}
		new PopulateThread(observer, parsedManifest, limit, offset, originalUrl, description).start();
	}
	
	/**
	 * Same positional mapping as the HSS starter, with the converted MPD as the manifest; a null
	 * observer is rejected before any thread starts.
	 */
	private void startPopulateMpd(PopulateObserver observer, VirtuosoMediaPresentationDescription parsedManifest, int limit, int offset, String originalUrl, String description) {
		if (observer == null) {
			throw new NullPointerException("observer");
		}
		new PopulateThread(observer, parsedManifest, limit, offset, originalUrl , description).start();
	}
	
	// async MPD manifest processing method
	private void parseMpdAsync(final ISegmentedAssetFromParserObserver observer, URL url, final int limit, final int offset, final String originalUrl, final String description, final boolean intercept, IQueue.IQueuedAssetPermissionObserver permissionObserver)
	{
		// This manager is passed as the parser locker. onManifestParseComplete converts the
		// manifest and starts a PopulateThread, whose onFileReady rewrites segment paths,
		// optionally queues the asset and reports through notifyObserver.
		MPDManifestParser.parseTask(url, new MpdManifestParser.MPDManifestParserObserver() {
			
			@Override
			public void onManifestParseComplete(IMpdManifest manifest) {
				
				PopulateObserver poCallback = new PopulateObserver() {
					
					@Override
					public void onFileReady(VirtuosoSegmentedFile vf) {
						// reason stays 0 unless the file is missing (6) or queue.add throws
						// (1001).
						int reason = 0;
						boolean actuallyDidQueue = intercept;
					    PermissionResult queueResult = new PermissionResult();
						if (vf != null) {
							for (ISegment seg : vf.getAllSegments(context)) {
								// Raw-data segments are skipped. Other segments are offered to
								// didParseSegment, and only changed paths are written back with
								// update.
								if (((IEngVirtuosoFileSegment)seg).isRawDataSegment() == false) {
									// replace the remote path with the local path and save the segment
									String maybeNewPath = observer.didParseSegment(seg);
									if (maybeNewPath.equals(seg.getRemotePath()) == false) {
										((IEngVirtuosoFileSegment)seg).setRemotePath(maybeNewPath);
										((IEngVirtuosoFileSegment)seg).update(context, true);
									}
								}
							}
						} else {
							reason = 6;
						}
						
						// In this path willAddToQueue runs before the null check, so it can
						// receive a null file.
						if (intercept) {
							if (observer != null) {
								observer.willAddToQueue(vf);
							}
							if (vf!=null) {
								try {
									// The wrapper copies the queue outcome into queueResult.
									// queue.add waits for the permission result and calls the
									// wrapper before returning, so the fields are filled before
									// notifyObserver reads them.
									IQueue.IQueuedAssetPermissionObserver permissionWrapper = new IQueue.IQueuedAssetPermissionObserver() {
										@Override
										public void onQueuedWithAssetPermission(boolean queued, boolean permitted, IAsset permittedAsset, int permissionCode) {
											queueResult.queued = queued;
											queueResult.permitted = permitted;
											queueResult.permittedAsset = permittedAsset;
											queueResult.permissionCode = permissionCode;
										}
									};
									// Permission is requested explicitly only when the caller
									// supplied a permissionObserver.
									queue.add(vf, permissionWrapper, permissionObserver!=null);
								} catch (Exception e) {
									CnCLogger.Log.d("Exception is gracefully handled.  Logging for tracking purposes.", e);
									reason = 1001;
									actuallyDidQueue = false;
								}
							}
						}
						// When intercept is false the queued flag is false. Otherwise it is the
						// queue's own answer, so a denied permission reports false even with
						// reason 0.
						notifyObserver(observer, vf, reason, intercept ? queueResult.queued : actuallyDidQueue);
						// The caller's permission observer hears the queue outcome after complete,
						// and only for a non-null file.
						if (vf!=null && permissionObserver!=null){
							permissionObserver.onQueuedWithAssetPermission(queueResult.queued, queueResult.permitted, queueResult.permittedAsset, queueResult.permissionCode);
						}
					}
				};
				VirtuosoMediaPresentationDescription mpd;
				try{
					// Conversion applies limit, offset and the configured audio codecs. A
					// ParserException means no stream matched, and the parse ends through onError
					// with error 3.
					mpd = ((VirtuosoMediaPresentationDescription) manifest).convert(limit, offset,settings.getAudioCodecsToDownload());
				}
				catch (ParserException e){
					//fail immediately if the desired audio cant be found
					onError(3,"no streams match desirec codecs: " + (settings.getAudioCodecsToDownload()!=null && settings.getAudioCodecsToDownload().length>0 ? TextUtils.join(",", settings.getAudioCodecsToDownload()) : ""));
					return;
				}
				startPopulateMpd(poCallback, mpd, limit, offset,originalUrl,description);
			}
			
			@Override
			public void onError(int error, String detailInfo) {
				CnCLogger.Log.d("Error on manifest parser - { error: " + error + ", msg:" + detailInfo + "}");
				// Error paths report a null asset with queued false, and notifyObserver still
				// releases the parsing count.
				notifyObserver(observer, null, error, false);
			}
		}, Assets.this);
	}

	private void parseHssAsync(final ISegmentedAssetFromParserObserver observer, URL url, final int limit, final int offset, final String originalUrl, final String description, final boolean intercept, IQueue.IQueuedAssetPermissionObserver permissionObserver)
	{
		// Same flow as parseMpdAsync for HSS, with no conversion step and no skipping of raw-data
		// segments; here willAddToQueue runs only for a non-null file.
		HSSManifestParser.parseTask(url, new HssManifestParser.HSSManifestParserObserver() {
			
			@Override
			public void onManifestParseComplete(IHssManifest manifest) {
				
				PopulateObserver poCallback = new PopulateObserver() {
					
					@Override
					public void onFileReady(VirtuosoSegmentedFile vf) {
						int reason = 0;
						boolean actuallyDidQueue = intercept;
						PermissionResult queueResult = new PermissionResult();
						if (vf != null) {
							for (ISegment seg : vf.getAllSegments(context)) {
								// replace the remote path with the local path and save the segment
								String maybeNewPath = observer.didParseSegment(seg);
								if (maybeNewPath.equals(seg.getRemotePath()) == false) {
									((IEngVirtuosoFileSegment)seg).setRemotePath(maybeNewPath);
									((IEngVirtuosoFileSegment)seg).update(context, true);
								}
							}
						} else {
							reason = 6;
						}
						
						if (intercept) {
							if (vf != null) {
								if (observer != null) {
									observer.willAddToQueue(vf);
								}
								try {
									IQueue.IQueuedAssetPermissionObserver permissionWrapper = new IQueue.IQueuedAssetPermissionObserver() {
										@Override
										public void onQueuedWithAssetPermission(boolean queued, boolean permitted, IAsset permittedAsset, int permissionCode) {
											queueResult.queued = queued;
											queueResult.permitted = permitted;
											queueResult.permittedAsset = permittedAsset;
											queueResult.permissionCode = permissionCode;
										}
									};
									queue.add(vf, permissionWrapper, permissionObserver!=null);
								} catch (Exception e) {
									CnCLogger.Log.d("Exception is gracefully handled.  Logging for tracking purposes.", e);
									reason = 1001;
									actuallyDidQueue = false;
								}
							}
						}

						notifyObserver(observer, vf, reason, intercept ? queueResult.queued : actuallyDidQueue);
						if (vf!=null && permissionObserver!=null){
							permissionObserver.onQueuedWithAssetPermission(queueResult.queued, queueResult.permitted, queueResult.permittedAsset, queueResult.permissionCode);
						}
					}
				};
				startPopulateHss(poCallback, (HssManifestWrapper)manifest, limit, offset, originalUrl, description);
			}
			
			@Override
			public void onError(int error, String detailInfo) {
				CnCLogger.Log.d("Error on manifest parser - { error: " + error + ", msg:" + detailInfo + "}");
				notifyObserver(observer, null, error, false);
			}
		}, this);
	}
	
	/**
	 * With no configured codecs every variant passes. Otherwise a variant passes when its codecs
	 * string contains any configured codec as a substring; with mp4a configured,
	 * avc1.4d401f,mp4a.40.2 passes and avc1.4d401f alone fails.
	 */
	private boolean hasWantedAudioCodec(String codecs){
		String [] wantedCodecs = settings.getAudioCodecsToDownload();
		if (wantedCodecs==null || wantedCodecs.length==0)
			return true;
		boolean supportedAudioCodecAvailable = wantedCodecs==null || wantedCodecs.length<=0;
		if(wantedCodecs!=null && wantedCodecs.length>0){
			for(String supportedAudioCodec : wantedCodecs){
				if(codecs.contains(supportedAudioCodec)){
					supportedAudioCodecAvailable = true;
					break;
				}
			}
		}
		return supportedAudioCodecAvailable;
	}
	
	// starts HLS parsing with empty pending media and original manifest holders
    private void parseHlsAsync(final  ISegmentedAssetFromParserObserver observer, URL url, final VirtuosoSegmentedFile populatedFile, final int limit, final String originalUrl, final String description, final boolean intercept,  final boolean addToQueue, final String preserveCodecs, final int virtuosoManifestType, final String subFolder, final Object extXMediaObject, IQueue.IQueuedAssetPermissionObserver permissionObserver)
	{
    	// Both collections are shared by every nested parseHlsPlaylist call for this asset.
    	// pendingMedia holds renditions still to populate, and savedOriginalManifests holds the
    	// raw top-level manifest text.
    	final List<IHlsMediaInfo> pendingMedia = new ArrayList<IHlsMediaInfo>();
		final Map<String, String> savedOriginalManifests = new HashMap<String, String>();
    	// The first call uses shouldBroadcast false, which passes this manager as the parser
    	// locker; every nested call passes true and so null.
    	parseHlsPlaylist(observer, url, populatedFile, limit, originalUrl, description, intercept, addToQueue, preserveCodecs, virtuosoManifestType, subFolder, extXMediaObject, permissionObserver, url.toString(), savedOriginalManifests, pendingMedia, false);
	}

	private void parseHlsPlaylist(final  ISegmentedAssetFromParserObserver observer, URL url, final VirtuosoSegmentedFile populatedFile, final int limit, final String originalUrl, final String description, final boolean intercept,  final boolean addToQueue, final String preserveCodecs, final int virtuosoManifestType, final String subFolder, final Object extXMediaObject, IQueue.IQueuedAssetPermissionObserver permissionObserver, final String originalManifestUrl, final Map<String, String> originalManifests, final List<IHlsMediaInfo> mediaItems, final boolean shouldBroadcast)
	{
		// Each call parses one playlist. A master playlist goes to onPlaylistParseComplete, which
		// picks a variant and lists its renditions. A media playlist goes to
		// onManifestParseComplete, which populates it and then parses the next rendition or
		// finishes.
		HLSManifestParser.parseTask(url, new HlsManifestParser.M3u8ParserObserver() {

			@Override
			public void onManifestParseComplete(IHlsManifest manifest) {

				PopulateObserver playlistComplete = new PopulateObserver() {

					@Override
					public void onFileReady(VirtuosoSegmentedFile vf) {
						CnCLogger.Log.d("Populate complete.  Still have "+mediaItems.size()+" manifests to finish.");
						// An empty list means the variant and every listed rendition have been
						// populated into vf, so the single result is reported here.
						if(mediaItems.isEmpty()){
							// all sub manifests populated
							int reason = 0;
							boolean actuallyDidQueue = addToQueue;
							PermissionResult queueResult = new PermissionResult();
							if (vf != null) {
								// Segments from getSegments are offered to didParseSegment, and
								// changed paths are saved with update.
								for (ISegment seg : vf.getSegments(context)) {
									// replace the remote path with the local path and save the segment
									String maybeNewPath = observer.didParseSegment(seg);
									if (maybeNewPath.equals(seg.getRemotePath()) == false) {
										((IEngVirtuosoFileSegment)seg).setRemotePath(maybeNewPath);
										((IEngVirtuosoFileSegment)seg).update(context, true);
									}
								}
							} else {
								reason = 6;
							}

							if (addToQueue) {
								if (vf != null) {
									if (observer != null) {
										observer.willAddToQueue(vf);
									}
									try {
										IQueue.IQueuedAssetPermissionObserver permissionWrapper = new IQueue.IQueuedAssetPermissionObserver() {
											@Override
											public void onQueuedWithAssetPermission(boolean queued, boolean permitted, IAsset permittedAsset, int permissionCode) {
												queueResult.queued = queued;
												queueResult.permitted = permitted;
												queueResult.permittedAsset = permittedAsset;
												queueResult.permissionCode = permissionCode;
											}
										};
										queue.add(vf, permissionWrapper, permissionObserver!=null);
									} catch (Exception e) {
										CnCLogger.Log.d("Exception is gracefully handled.  Logging for tracking purposes.", e);
										reason = 1001;
										actuallyDidQueue = false;
									}
								}
							}

							String originalManifest = null;
							// The raw top-level manifest text saved by onManifestDownloadComplete
							// is handed on, so notifyObserver can write original_manifest and
							// merge extra variants.
							if (originalManifestUrl!=null && originalManifests!=null){
								if(originalManifests.containsKey(originalManifestUrl)){
									originalManifest = originalManifests.get(originalManifestUrl);
								}
							}

							notifyObserver(observer, vf, reason, addToQueue ? queueResult.queued : actuallyDidQueue, originalManifest);
							if (vf!=null && permissionObserver!=null){
								permissionObserver.onQueuedWithAssetPermission(queueResult.queued, queueResult.permitted, queueResult.permittedAsset, queueResult.permissionCode);
							}
						}
						else{
							// Renditions are taken in the order added, one per populate cycle.
							// Each nested parse populates into the same vf, and its onFileReady
							// takes the next rendition until the list is empty.
							IHlsMediaInfo item = mediaItems.get(0);
							mediaItems.remove(0);
							try{
								URL theUrl = null;
								if (item.getURI()!=null && !TextUtils.isEmpty(item.getURI().toString()))
									theUrl = item.getURI().toURL();
								// A null URL is passed on when the rendition has no URI; a
								// malformed URL ends the parse with error 5.
								parseHlsPlaylist(observer, theUrl, vf, limit, originalUrl, description, intercept, addToQueue, preserveCodecs, item.getManifestType(), item.getSubFolder(), item, permissionObserver, originalManifestUrl, originalManifests, mediaItems, true);
							}
							catch(MalformedURLException e){
								CnCLogger.Log.e("Invalid ext-x-media URL", e);
								// A malformed rendition URL abandons the remaining renditions and
								// reports error 5 with no asset.
								notifyObserver(observer, null, 5, false);
							}

						}
					}
				};
				// populatedFile is passed through, so the variant's parse creates the file and
				// later renditions reuse it.
				HlsManifestWrapper parsedManifest = (HlsManifestWrapper)manifest;
				CnCLogger.Log.d("Populating manifest from "+parsedManifest.getUrl());
				startPopulateHls(playlistComplete, populatedFile, parsedManifest, limit, originalUrl, description,intercept, preserveCodecs);
			}

			@Override
			public void onError(int error, String detailInfo) {
				notifyObserver(observer, null, error, false);
			}

			@Override
			public void onPlaylistParseComplete(IHlsMediaInfo[] mediaArray, IHlsPlaylistInfo[] playlistArray, Playlist playlist) {
				// Starts the rendition list empty for this master playlist before it is refilled
				// below.
				mediaItems.clear();
				IHlsPlaylistInfo bestPlaylist = null;
				IHlsPlaylistInfo bestLesserPlaylist = null;
				IHlsPlaylistInfo leastPlaylist = null;
				// Only variants with a wanted audio codec are candidates. For bandwidths 800000,
				// 1500000 and 3000000 with limit 2000000, 1500000 is the largest below the limit
				// and is chosen; with limit 500000 nothing is below, so 800000, the smallest, is
				// chosen.
				for (IHlsPlaylistInfo playlist_ : playlistArray) {
					if (hasWantedAudioCodec(playlist_.getCodecs())) {
						if (playlist_.getBandWidth() == limit) {
							// exact match
							bestPlaylist = playlist_;
							// An exact match stops the scan at once, even if better candidates
							// follow.
							break;
						} else {
							if ((bestLesserPlaylist == null || playlist_.getBandWidth() > bestLesserPlaylist.getBandWidth()) && playlist_.getBandWidth() < limit) {
								// we want the greatest possible content without going over the desired limit
								bestLesserPlaylist = playlist_;
							}
							if (leastPlaylist == null || playlist_.getBandWidth() < leastPlaylist.getBandWidth()) {
								// failing a direct hit or a smaller item then use the smallest
								leastPlaylist = playlist_;
							}
						}
					}
				}

				// fall back to the best lower bandwidth, then the smallest playlist
				if (bestPlaylist == null) {
					bestPlaylist = bestLesserPlaylist != null ? bestLesserPlaylist : leastPlaylist;
				}
				// No candidate at all ends the parse with error 3, and the message names the
				// configured codecs when there are any.
				if (bestPlaylist == null) {
					final String[] desiredCodecs = settings.getAudioCodecsToDownload();
					if(desiredCodecs!=null && desiredCodecs.length>0){
						onError(3,"no streams match desirec codecs: " + TextUtils.join(",", desiredCodecs));
					}
					else{
						onError(3, "manifest contains no playlists");
					}

				} else {
					// check to see if this bandwidth limited playlist contains any ext-X-media tags
					for (IHlsMediaInfo media : mediaArray) {
						// Subtitle renditions are kept only for the chosen variant's subtitle
						// group. Audio renditions are kept when any wanted-codec variant, not only
						// the chosen one, names their group.
						if ("subtitles".equalsIgnoreCase(media.getType()) && (!TextUtils.isEmpty(bestPlaylist.getSubtitleGroup()) && bestPlaylist.getSubtitleGroup().equalsIgnoreCase(media.getGroupID()))) {
							// subtitle rendition of the selected group
							// ignore the language for this for now
							mediaItems.add(media);
						} else if ("audio".equalsIgnoreCase(media.getType())) {
							// audio rendition so check to see we have a match
							for (IHlsPlaylistInfo play : playlistArray) {
								//guard the desired audio codec and the audio group
								if (hasWantedAudioCodec(play.getCodecs()) && !TextUtils.isEmpty(play.getAudioGroup()) && play.getAudioGroup().equalsIgnoreCase(media.getGroupID())) {
									mediaItems.add(media);
									break;
								}
							}
						}
					}
					
					// now we have all of the media items assigned so we can start the populate process for the bandwidth option
					try {
						// The chosen variant is parsed with its own bandwidth as limit, its codecs
						// as preserveCodecs, manifest type 2 and itself as the media object.
						// populatedFile is null, so the populate step creates the asset row.
						parseHlsPlaylist(observer, bestPlaylist.getURI().toURL(), null, bestPlaylist.getBandWidth(), originalUrl, description, intercept, addToQueue, bestPlaylist.getCodecs(), 2, null, bestPlaylist, permissionObserver, originalManifestUrl, originalManifests, mediaItems, true);
					}
					catch (MalformedURLException e) {
						// A malformed variant URL ends the parse with error 5 and no asset.
						notifyObserver(observer, null, 5, false);
					}
				}
			}

			@Override
			public void onManifestDownloadComplete(String url, String manifestString) {
				// Only the top-level manifest's text is saved; downloads of nested playlists are
				// ignored here.
				if (originalManifestUrl!=null && originalManifestUrl.equals(url)){
					originalManifests.put(originalManifestUrl, manifestString);
				}
			}
		}, virtuosoManifestType, subFolder, extXMediaObject, shouldBroadcast ? null : this);
	}
	
	/**
	 * Receives the populated file, or null when population failed and the observer was to be told.
	 */
	interface PopulateObserver {
		public void onFileReady(VirtuosoSegmentedFile vf);
	}

	/**
	 * Worker that turns one parsed manifest into a stored asset. Its constructor sets one of
	 * hlsManifest, cdnManifest or mpd, and run checks them in that order.
	 */
	private class PopulateThread extends Thread {
		PopulateObserver observer;
		VirtuosoSegmentedFile populatedFile;
		HlsManifestWrapper hlsManifest;
		HssManifestWrapper cdnManifest;
		String manifestName;
		String assetFolder;
		int limit;
		int offset;
		boolean retryFlag;
		/**
		 * Passed to populate. Only the HLS constructor sets it, with the codecs string from
		 * startPopulateHls, so HSS and MPD populate with null.
		 */
		String remoteId;
	
				// HLS populate
				PopulateThread(PopulateObserver observer,
						VirtuosoSegmentedFile populatedFile,
						HlsManifestWrapper hlsManifest,
						int limit,
						String description,
						String assetFolder,
						boolean retryFlag,
						String remoteId) {
			
					// Sets every field itself rather than chaining to the shared constructor; mpd
					// keeps its default null.
					this.observer = observer;
					this.hlsManifest = null;
					this.hlsManifest = hlsManifest;
					this.limit = Integer.MAX_VALUE;
					this.limit = limit;
					this.assetFolder = assetFolder;
					this.manifestName = description;
					this.retryFlag = retryFlag;
					this.remoteId = remoteId;
					this.offset = 0;
					this.cdnManifest = null;
					this.populatedFile =null;
					this.populatedFile = populatedFile;
				}
			
				// HSS populate
				PopulateThread(PopulateObserver observer,
						HssManifestWrapper cdnManifest,
						int limit,
						int offset,
						String description,
						String assetFolder) {
					// Chains to the shared setup, then sets the HSS manifest and replaces the
					// default limit of Integer.MAX_VALUE and offset 0.
					this(observer, description, assetFolder, false, null);
					this.cdnManifest = cdnManifest;
					this.limit = limit;
					this.offset = offset;
				}
				
				VirtuosoMediaPresentationDescription mpd;
				// MPD populate
				PopulateThread(PopulateObserver observer,
						VirtuosoMediaPresentationDescription mpd,
						int limit,
						int offset,
						String description,
						String assetFolder) {
					// Same as the HSS constructor, but stores the converted MPD in mpd instead of
					// cdnManifest.
					this(observer, description, assetFolder, false, null);
					this.mpd = mpd;
					this.limit = limit;
					this.offset = offset;
				}

				// shared initialisation
				PopulateThread(PopulateObserver observer,
						String description,
						String assetFolder,
						boolean retryFlag,
						String remoteId) {
					this.observer = observer;
					this.hlsManifest = null;
					this.limit = Integer.MAX_VALUE;
					this.assetFolder = assetFolder;
					this.manifestName = description;
					this.retryFlag = retryFlag;
					this.remoteId = remoteId;
					this.offset = 0;
					this.cdnManifest = null;
					this.populatedFile =null;
					this.mpd = null;
				}
				
				@Override
				public void run() {
					try
					{
						if (hlsManifest!=null){
							// A null populatedFile creates and inserts a new HLS row from the
							// manifest's URL, type, version and raw text. Otherwise the rendition
							// is populated into the file passed in.
							VirtuosoSegmentedFile vf = populatedFile == null ? createHlsFile(manifestName,hlsManifest.getUrl().toString(), assetFolder, retryFlag,hlsManifest.getType(),hlsManifest.getVersion(),hlsManifest.getRawManifest()) : populatedFile;
							vf.populate(hlsManifest, limit,remoteId);
							observer.onFileReady(vf);
						} else if (cdnManifest!=null){
							VirtuosoSegmentedFile vf = populatedFile == null ? createHssFile(manifestName,cdnManifest.getUrl().toString(), assetFolder) : populatedFile;
							vf.populate(cdnManifest, limit, offset,remoteId);
							observer.onFileReady(vf);
						} else if (mpd!=null){
							VirtuosoSegmentedFile vf = populatedFile == null ? createMpdFile(manifestName,mpd.originalUrl, assetFolder) : populatedFile;
							vf.populate(mpd, limit, offset,remoteId);
							observer.onFileReady(vf);
						}
					} catch (AssetCreationFailedException acre) {
						// this is a failure path, we will see if any assets were created and remove them, then notify the observer of the failure
						if (acre.isPartiallyCreated()) {
							// A partially created asset is cleaned up by uuid: its segments by
							// parentUuid and its file rows by uuid, with failures only logged.
							final String uuid = acre.getAssetUuid();
							if (uuid!=null) {
								try {
									ContentResolver cr = context.getContentResolver();
									// we have a uuid and can clean up
									int segsRemoved = cr.delete(FileSegment.SegmentColumns.CONTENT_URI(authority), "parentUuid=?", new String[]{uuid});
									int assetsremoved = cr.delete(com.briridor.virtuososdk.database.impl.provider.File.FileColumns.CONTENT_URI(authority), "uuid=?", new String[]{uuid});
									CnCLogger.Log.d("Cleaned up asset on creation error with uuid: " + uuid + " deleted (frags/files) : " + segsRemoved+" / "+assetsremoved);
								} catch (Exception e) {
									CnCLogger.Log.w("Could not clean up after asset creation failed for uuid: " + uuid);
								}
							} else {
								CnCLogger.Log.w("Asset creation failed but uuid unavailable");
							}
						}
						
						// notify the observer of the error result
						boolean didDeliverMessage = false;
						// The observer is told with a null file only when manifestName is set. If
						// it is not set, or the observer throws, a manifest-parse-failed broadcast
						// carrying manifestName is sent instead.
						if (observer != null && this.manifestName != null) {
							try {
								observer.onFileReady(null);
								didDeliverMessage = true;
							} catch (Exception e) {
								// The message is delivered once and failures reported here.
								CnCLogger.Log.w("Did not inform observer succesfully when populate failed " + e.getMessage());
								
							}
						}
						
						if (!didDeliverMessage) {
							// send broadcast so we still notify the app that there was a failure populating the manifest
							Bundle b = new Bundle();
							b.putString("notification_file", this.manifestName);
							CommonUtil.Broadcasts.sendBroadcast(authority + ".NOTIFICATION_MANIFEST_PARSE_FAILED", b, VirtuosoContentBox.ClientMessageReceiver.class);
						}
						
					} catch (Exception e) {
						// A manifest that was added to the database could not be populated,
						// so remove any matching pending assets without fragments.
						List<Integer> ids = new ArrayList<Integer>();
						List<String> assetIds = new ArrayList<String>();
						Log.e("PopulateTask", "exception  populate manifest", e);	
						ContentResolver cr = context.getContentResolver();
						Cursor localCursor = null;

						try
						{

							Uri baseUri = Uri.parse("content://" + authority + "/content");
							String[] projection = new String[] {BaseColumns._ID,"assetId"};
							// Other failures remove pending rows with errorType 0 and no
							// fragments, limited to assetId equal to manifestName when one is set;
							// with no manifestName every such row matches.
							String whereCLause = "pending=1 AND errorType = 0 AND hlsFragmentCount= 0";
							String whereArgs[] = null;
							if (this.manifestName!=null)
							{
							    whereCLause+=" AND assetId =?";
							    whereArgs = new String[]{this.manifestName};
							}
							localCursor = cr.query(baseUri, projection, whereCLause, whereArgs, BaseColumns._ID+" ASC");

							if (localCursor.moveToFirst())
							{
								int idIndex = localCursor.getColumnIndex(BaseColumns._ID);
								int assetIdIndex = localCursor.getColumnIndex("assetId");
								do  {
									ids.add(localCursor.getInt(idIndex));
									assetIds.add(localCursor.getString(assetIdIndex));
								}while (localCursor.moveToNext());

							}

						}
						catch(Exception e2)
						{
							CnCLogger.Log.e("Issue during recovery from failed asset populate.");
						}
						finally
						{
							if (localCursor!=null) localCursor.close();
						}

						for (int id : ids)
						{
							// Rows are deleted one by one by _ID after the cursor is closed.
							cr.delete(Uri.parse("content://" + authority+"/content"), BaseColumns._ID+"="+id, null);
						}

						// notify the observer of the error result
						boolean didDeliverMessage = false;
						if (observer != null && this.manifestName != null) {
							try {
								observer.onFileReady(null);
								didDeliverMessage = true;
							} catch (Exception ee) {
								// The message is delivered once and failures reported here.
								CnCLogger.Log.w("Did not inform observer succesfully when populate failed " + ee.getMessage());
							}
						}
						
						// Without a delivered callback, one broadcast is sent per removed row's
						// assetId; if no row matched, nothing is broadcast.
						if (!didDeliverMessage) {
							for (String asset : assetIds) {
								Bundle b = new Bundle();
								b.putString("notification_file", asset);
								CommonUtil.Broadcasts.sendBroadcast(authority + ".NOTIFICATION_MANIFEST_PARSE_FAILED", b, VirtuosoContentBox.ClientMessageReceiver.class);
							}
						}

				}
			}
	}
	
	/**
	 * @return - the segmented asset, vod for basic
	 * @param manifestName
	 * @param assetUrl
	 * @param assetFolder
	 * @param retryFlag
	 * @param type
	 * @param version
	 * @param cachedMaster
	 * @throws AssetCreationFailedException
	 */
	VirtuosoSegmentedFile createHlsFile(String manifestName,
			String assetUrl, String assetFolder, boolean retryFlag, String type, String version,String cachedMaster) throws AssetCreationFailedException {
		// Create the entry in the HLS File table.
		VirtuosoSegmentedFile vf = (VirtuosoSegmentedFile) InternalInterfaceFactory.virtuosoHLSFile(manifestName, assetFolder, retryFlag,TextUtils.isEmpty(type)?"VOD":type,TextUtils.isEmpty(version)?"3":version);
		// Empty type and version default to VOD and 3 at the factory call, and a null assetUrl
		// leaves the asset's URL unset.
		if (assetUrl!=null) vf.setAssetUrl(assetUrl);
		// The raw manifest text is kept on the file before insertAsset writes the row.
		vf.cachedMaster = cachedMaster;
		insertAsset(vf);
		return vf;
	}
	
	/**
	 * @return - the HSS segmented asset
	 * @param manifestName
	 * @param assetUrl
	 * @param assetFolder
	 * @throws AssetCreationFailedException
	 */
	VirtuosoSegmentedFile createHssFile(String manifestName,
			String assetUrl,String assetFolder) throws AssetCreationFailedException {
		// Same steps as createHlsFile without type, version or cached text; insertAsset assigns
		// the id or throws.
		VirtuosoSegmentedFile vf = (VirtuosoSegmentedFile) InternalInterfaceFactory.virtuosoHSSFile(manifestName, assetFolder);
		if (assetUrl!=null) vf.setAssetUrl(assetUrl);
		insertAsset(vf);
		return vf;
	}
	
    VirtuosoSegmentedFile createMpdFile(String manifestName, String assetUrl, String assetFolder) throws AssetCreationFailedException {
		// Same steps as createHssFile through the MPD factory; the URL comes from the converted
		// MPD's originalUrl.
		VirtuosoSegmentedFile vf = (VirtuosoSegmentedFile) InternalInterfaceFactory.virtuosoMPDFile(manifestName, assetFolder);
		if (assetUrl!=null) vf.setAssetUrl(assetUrl);
		insertAsset(vf);
		return vf;
	}
  	
  	/**
  	 * permissionCode keeps Java's default 0 when the wrapper never runs, for example when the file
  	 * is null or queueing is off.
  	 */
  	private final class PermissionResult {
        boolean queued;
        boolean permitted;
        IAsset permittedAsset;
        int permissionCode;

		PermissionResult() {
			queued = false;
    		permitted = false;
    		permittedAsset = null;
        }
    }
 	
	/**
	 * parsingCount is atomic, but it is only changed while parserLock is held, inside
	 * getParserLock and releaseParserLock.
	 */
	private final ReentrantLock parserLock;
	private final Condition parserCondition;
	private final AtomicInteger parsingCount;
	/**
	 * Shared event log, written by queueAsset with a queue_for_download event for each asset it
	 * queues.
	 */
	private final EventInstance events;
	private final BackplaneSettings backplaneSettings;
	private final Settings settings;
}
