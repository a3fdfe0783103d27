package com.briridor.virtuososdk.database.impl.provider;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;

import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.SerializableHttpCookie;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The following class persists the cookie store used by the SDK.
 * <p>
 * The following class persists the cookie store used by the SDK by writing to the content provider and maintaining
 * a list of modifications to be written as a bulk insert. Data is serialized and otherwise never
 * used or modified directly
 * <p>
 */
public class PersistentCookies
{
    /**
     * Interface for tracking updates from the store
     */
    public interface CookieUpdateObserver
    {
        /**
         * Method executed when persistent changes occur
         */
        void onChange();
    }

    /**
     * Columns that may be queried through the SDK
     */
    public static final class Columns
    {
        private Columns()
        {}

        /**
         * The column id (URI)
         */
        public static final String _ID = "_id";
        /**
         * The cookie value itself
         */
        public static final String COOKIE_VALUE = "value";

        /**
         * Default full projection set of columns.
         *
         */
        public static final String[] FULL_PROJECTION()
        {
            // A new array is returned on each call, so callers cannot change a shared projection.
            return new String[]{_ID, COOKIE_VALUE};
        }
    }

    /**
     * Build a content uri using the given authority
     *
     * @param authority the authority of the content provider to use
     * @return a URI for the cookies table.
     */
    static final Uri buildCookiesUri(String authority)
    {
        // Used both for queries and for registering the content observer, so the two stay on the
        // same table path.
        return Uri.parse("content://" + authority + "/cookies");
    }

    CookieObserver contentObserver;
    private CookieUpdateObserver observer;
    private final Context context;
    private final ContentResolver resolver;
    private final String authority;
    private final Uri uri;
    /**
     * Rows whose bulk insert failed or was only partly counted stay here. They are sent again
     * together with the next save.
     */
    private ArrayList<ContentValues> pendingValues;
    private SerializableHttpCookie cookieSerializer;

    /**
     * Constructor for the persistent cookie store
     * @param context the android context
     * @param authority the authority for the provider
     */
    public PersistentCookies(Context context, String authority)
    {
        this.authority = authority;
        // With a null context, the application context is used so that a resolver is always
        // available.
        this.context = (context == null) ? CommonUtil.getApplicationContext() : context;
        this.resolver = this.context.getContentResolver();
        this.uri = buildCookiesUri(this.authority);
        pendingValues = new ArrayList<>();
        cookieSerializer = new SerializableHttpCookie();
    }

    /**
     * Useful for detecting when the contents of the store changes due to updates from background connections etc
     * can then be used by the HTTP manager to make sure its internal list stays up to date
     * @param observer the cookie observer
     */
    public void setObserver(CookieUpdateObserver observer)
    {
        // Any earlier registration is removed before a new one is made, so the old callback stops
        // receiving changes.
        if (this.observer != null)
        {
            // If we have an old observer then remove it first
            contentObserver.stopObserving();
            contentObserver = null;
        }
        this.observer = observer;
        // A non-null observer is needed to unregister on the next call, because the guard above
        // tests observer and not contentObserver.
        contentObserver = new CookieObserver(this.context, this.observer, this.resolver, this.authority);
    }

    /**
     * finalize method for use by the GC.
     * @throws Throwable an error. Should not happen
     */
    @Override
    protected void finalize() throws Throwable
    {
        // This unregisters the observer if the instance is collected without ever being replaced.
        if (contentObserver != null)
        {
            contentObserver.stopObserving();
            contentObserver = null;
        }
        observer = null;
        super.finalize();
    }

    /**
     * Loads all items from the store, grouped by uri
     *
     * @return the cookie map
     */
    public Map<URI, List<HttpCookie>> updateFromPersistence()
    {
        // The rows are grouped by the URI part of each key. Each URI has one list of decoded
        // cookies.
        Map<URI, List<HttpCookie>> cookieList = new HashMap<>();
        List<HttpCookie> emptyCookieList = null;

        Cursor cursor = null;
        try
        {
            cursor = resolver.query(uri, Columns.FULL_PROJECTION(), null, null, null);
            if (cursor != null && cursor.getCount() > 0)
            {
                int columnId = cursor.getColumnIndex(Columns._ID);
                int columnValue = cursor.getColumnIndex(Columns.COOKIE_VALUE);
                while (cursor.moveToNext())
                {
                    String id = cursor.getString(columnId);
                    // The id must keep the "uri|name" format written by saveToPersistence. Only
                    // the part before the first pipe is parsed as the URI.
                    String uriCookieKey[] = id.split(SP_KEY_DELIMITER_REGEX, 2);
                    // Do not modify the format of the uri + cookie name field in the content provider

                    String cookieEncoded = cursor.getString(columnValue);
                    try
                    {
                        URI urlid = new URI(uriCookieKey[0]);
                        HttpCookie cookie = cookieSerializer.decode(cookieEncoded);
                        if (cookie == null)
                        {
                           // Could not decode the cookie for some reason
                            CnCLogger.Log.d("Issue with decoding cookie");
                            // A row that cannot be decoded is skipped but left in the provider.
                            continue;
                        }
                        // The variable holds the list for the current URI. It is reused for every
                        // cookie that shares that URI.
                        if (  (emptyCookieList = cookieList.get(urlid)) == null)
                        {
                            // If no list has been allocated for this URI then allocate one
                            emptyCookieList = new ArrayList<>();
                            cookieList.put(urlid, emptyCookieList);
                        }
                        emptyCookieList.add(cookie);
                    }
                    catch (URISyntaxException e)
                    {
                        // A row with an invalid URI is logged and skipped, and loading carries on
                        // with the following rows.
                        CnCLogger.Log.w("Syntax issue in cookie load: ", e);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any other failure, such as a query error, ends the load and returns only what was
            // grouped up to that point.
            CnCLogger.Log.w("Could not update cookies from persistence: " + e.getMessage() );
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }
        return cookieList;
    }

    /**
     * Passed through as the selection string for the provider to interpret, with the URI as its
     * only argument.
     */
    public static final String QUERY_URI_STRING = "WHERE URI =";
    /**
     * Loads all items from the store with a given uri
     *
     * @param uriString the URI string
     * @return the cookie list
     */
    public List<HttpCookie> fetchUriFromPersistance(String uriString)
    {
        List<HttpCookie> cookieList = new ArrayList<>();

        String[] selectionArgs =
                new String[] {uriString};
        Cursor cursor = null;
        try
        {
            // Decoding is the only check here. Expired cookies are returned as they are.
            cursor = resolver.query(uri, Columns.FULL_PROJECTION(), QUERY_URI_STRING, selectionArgs, null);
            if (cursor != null && cursor.getCount() > 0)
            {
                int columnValue = cursor.getColumnIndex(Columns.COOKIE_VALUE);
                while (cursor.moveToNext())
                {
                    String cookieEncoded = cursor.getString(columnValue);
                    HttpCookie cookie = cookieSerializer.decode(cookieEncoded);
                    if (cookie == null)
                    {
                        CnCLogger.Log.d("Issue decoding cookie");
                        continue;
                    }
                    cookieList.add(cookie);
                }
            }
        }
        catch (Exception e)
        {
            CnCLogger.Log.w("Could not update cookies from persistence: " + e.getMessage());
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }
        return cookieList;
    }


    public static final String SP_KEY_DELIMITER = "|";
    /**
     * split() takes a regex, and "|" is a regex metacharacter, so it is escaped there. Plain
     * concatenation uses SP_KEY_DELIMITER.
     */
    public static final String SP_KEY_DELIMITER_REGEX = "\\|";

    /**
     * Saves an item to the persistence store.
     *
     * @param uri the URI to use
     * @param cookie  the cookie object
     */
    public void saveToPersistence(URI uri, HttpCookie cookie)
    {
        String key = uri.toString() + SP_KEY_DELIMITER + cookie.getName();
        // Do not modify the format of the key field in the content provider without
        // modifying the code above
        String encodedCookie = cookieSerializer.encode( cookie );
        if (encodedCookie == null)
        {
            CnCLogger.Log.d("Not saving cookie for uri: " + key);
            return;
        }
        ContentValues values = new ContentValues();
        values.put( Columns._ID, key);
        values.put ( Columns.COOKIE_VALUE, encodedCookie);
        // The value is queued before the write, so if the insert fails it is kept for the next
        // attempt.
        pendingValues.add(values);
        ContentProviderClient client = null;
        try
        {
            client = resolver.acquireContentProviderClient(this.uri);
            if (client != null)
            {
                // Every value still pending goes into a single call, earlier failures included.
                ContentValues[] valuesArray = new ContentValues[pendingValues.size()];
                for (int i = 0; i < pendingValues.size(); ++i)
                {
                    valuesArray[i] = pendingValues.get(i);
                }
                int insertCount = client.bulkInsert(this.uri, valuesArray);
                // The queue is cleared only if the count covers every row. On a short count all
                // rows stay queued and are sent again.
                if (insertCount == pendingValues.size())
                {
                    // if all pending values have been properly inserted then clear the list
                    pendingValues.clear();
                }
            }

        }
        catch (RemoteException e)
        {
            CnCLogger.Log.w("Could not store cookies", e);
        }
        finally
        {
            releaseClient(client);
        }
    }

    /**
     * Performs a delete operation on the persistence store
     *
     * @param uri the URI to use
     * @param cookie the cookie object to remove
     */
    public void removeFromPersistence(URI uri, HttpCookie cookie)
    {
        String key = uri.toString() + SP_KEY_DELIMITER + cookie.getName();
        // Do not modify the format of the key field in the content provider without
        // modifying the code above

        ContentProviderClient client = null;
        try
        {
            client = resolver.acquireContentProviderClient(this.uri);
            if (client != null)
            {
                String[] selectionArgs =
                        new String[] {key};
                // The selection is an empty string and the key is the only argument, so the
                // provider must match on the argument alone.
                client.delete( this.uri, "", selectionArgs );
            }
        }
        catch (RemoteException e)
        {
            CnCLogger.Log.w("Could not remove cookies", e);
        }
        finally
        {
            releaseClient(client);
        }
    }

    /**
     * Releases the reference to the content provider, using close() where available: close() is
     * available from API 24, older releases need release().
     */
    private static void releaseClient(ContentProviderClient client)
    {
        if (client != null)
        {
            if (Build.VERSION.SDK_INT >= 24)
            {
                client.close();
            }
            else
            {
                client.release();
            }
        }
    }

    private static class CookieObserver extends ContentObserver
    {
        private Context context;
        private CookieUpdateObserver observer;

        public CookieObserver (
                Context context,
                CookieUpdateObserver observer,
                ContentResolver resolver,
                String authority)
        {
            // With a null handler, onChange runs on the thread that delivers the notification.
            super(null);
            this.context = context;
            this.observer = observer;
            // Registration covers descendant URIs as well, so changes to single rows also reach
            // the observer.
            resolver.registerContentObserver(PersistentCookies.buildCookiesUri(authority), true, this);
        }

        public void stopObserving()
        {
            try
            {
                // This swallows any exception from unregistering, so that cleanup can never throw.
                context.getContentResolver().unregisterContentObserver(this);
            }
            catch (Exception e)
            {
                // do nothing
            }
        }

        @Override
        public void onChange(boolean selfChange) {
            CookieUpdateObserver obs = observer;
            // Notifications this observer marked as its own are ignored, and only other changes
            // are passed on.
            if ((obs != null) && (!selfChange) )
            {
                obs.onChange();
            }
        }
    }
}
