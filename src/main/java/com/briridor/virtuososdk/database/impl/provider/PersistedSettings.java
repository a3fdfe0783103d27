/*
 * Keeps one row of settings from a content provider in memory and writes changes back to it.
 * loadValues reads the first row at getContentUri(key) into cachedValues, or stores defaults when
 * no row exists, and then registers a SettingsObserver that runs loadValues again whenever that
 * URI changes. Subclasses stage edits in pendingValues, and persistValues merges them into the
 * cache and inserts or updates the row. The public methods lock on the instance.
 */
package com.briridor.virtuososdk.database.impl.provider;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;

import com.briridor.virtuososdk.internal.interfaces.IPersistable;
import com.briridor.virtuososdk.internal.interfaces.IResettable;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

/**
 * Base class for storing settings in a persisted manner.
 */
abstract class PersistedSettings implements IPersistable, IResettable
{
    /**
     * Mirror of the stored row, including its "_id" once known; persistValues relies on that key
     * to choose between insert and update.
     */
    protected ContentValues cachedValues;
    // Used for values changed but which haven't been saved to the database yet.
    protected ContentValues pendingValues;
    protected final String key;
    protected final Context context;

    private static class SettingsObserver extends ContentObserver  {
        private Context context;
        private PersistedSettings owner;

        public SettingsObserver(Context context, PersistedSettings owner, ContentResolver resolver, Uri uri) {
            // With no Handler, onChange runs on whatever thread delivers the notification, not on
            // a looper.
            super(null);
            this.context = context;
            this.owner = owner;
            // Passing true also reports changes to URIs below this one.
            resolver.registerContentObserver(uri, true, this);
        }

        public void unregister() {
            try {
                context.getContentResolver().unregisterContentObserver(this);
            }
            catch (Exception e) {
            }
        }

        @Override
        public void onChange(boolean selfChange) {
            owner.loadValues();
        }
    }

    protected SettingsObserver observer;
    protected boolean loaded;
    /**
     * Set when a write could not be completed, so pendingValues still holds changes the provider
     * lacks.
     */
    protected boolean dirty;


    public PersistedSettings(Context context, String key)
    {
        cachedValues = new ContentValues();
        pendingValues = new ContentValues();
        observer = null;
        loaded = false;
        dirty = false;
        this.key = key;
        // A null context falls back to the application context, so the resolver calls below always
        // have one.
        if (context == null) {
            context = CommonUtil.getApplicationContext();
        }
        this.context = context;
    }

    abstract String[] getProjection();
    abstract Uri getContentUri(String key);
    abstract void setDefaults();
    abstract void initialize();

    @Override
    protected void finalize() throws Throwable {
        if (observer != null) {
            observer.unregister();
            observer = null;
        }
        super.finalize();
    }

    /**
     * Resets all the values to the default.
     */
    @Override
    public synchronized IPersistable reset() {
        // The defaults take effect only in memory until persist writes them.
        setDefaults();
        persist();
        return this;
    }

    /**
     * Returns true only after loadValues has completed a query; errors from initialize are logged
     * and reported as false.
     */
    protected synchronized boolean ensureLoaded() {
        if (!loaded) {
            try {
                initialize();
            }
            catch (Exception e) {
                CnCLogger.Log.w(PersistedSettings.class.getName(), "isLoaded: Error loading content");
            }
        }
        return loaded && cachedValues != null;
    }


    protected synchronized void loadValues() {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = getContentUri(key);
        ContentProviderClient client = null;
        Cursor cursor = null;
        try {
            client = resolver.acquireContentProviderClient(uri);
            // With no provider the method returns early, leaving loaded false so a later
            // ensureLoaded tries again.
            if (client == null) {
                return;
            }
            cursor = client.query(uri, getProjection(), null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Cleared first so that columns from an earlier load do not survive when the new
                // row lacks them.
                cachedValues.clear();
                DatabaseUtils.cursorRowToContentValues(cursor, cachedValues);
            }
            else {
                // No stored row yet: write the defaults so that later loads find one.
                setDefaults();
                persistValues(context);
            }
            // The new observer is registered before the old one is removed, so no change is missed
            // during the swap.
            SettingsObserver observer = new SettingsObserver(this.context, this, resolver, uri);
            if (this.observer != null) {
                this.observer.unregister();
                this.observer = null;
            }
            this.observer = observer;
            loaded = true;
        }
        catch (Exception e) {
            CnCLogger.Log.d(Settings.class.getName(), "load exception: ", e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (client != null) {
                // Before API 24 the client must be freed with release().
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    client.close();
                else
                    client.release();
            }
        }
    }

    protected synchronized boolean persistValues(Context context) {
        // With nothing pending, there is nothing to write and the call counts as a success.
        if (pendingValues.size() > 0) {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = getContentUri(key);
            cachedValues.putAll(pendingValues);
            boolean result = false;
            ContentProviderClient client = null;
            try {
                client = resolver.acquireContentProviderClient(uri);
                if (client == null) {
                    dirty = true;
                    return false;
                }
                // With no "_id" the row is new, so it is inserted and its id is taken from the
                // returned URI; a last segment of "5" gives _id 5.
                if (!cachedValues.containsKey("_id")) {
                    Uri id = client.insert(uri, cachedValues);
                    if (id == null) {
                        CnCLogger.Log.w(Settings.class.getName(), "Failed to insert settings, null id");
                    }
                    String idString = id.getLastPathSegment();
                    cachedValues.put("_id", Integer.parseInt(idString));
                    result = true;
                } else {
                    // Only the changed columns are sent, matched to the stored row by its _id.
                    String where = "_id=" + cachedValues.getAsInteger("_id");
                    int cnt = client.update(uri, pendingValues, where, null);
                    result = cnt > 0;
                }
            } catch (Exception e) {
                CnCLogger.Log.w(PersistedSettings.class.getSimpleName(), "Failed to persist values: ", e);
            }
            finally {
                // pendingValues is kept when the write fails, so the same changes go out on the
                // next call.
                if (result) {
                    pendingValues.clear();
                }
                if (client != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        client.close();
                    else
                       client.release();
                }
            }
            if (!result)
                dirty = true;
            return result;
        }
        return true;
    }
}
