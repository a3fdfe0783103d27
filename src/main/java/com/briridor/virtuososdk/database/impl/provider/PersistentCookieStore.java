package com.briridor.virtuososdk.database.impl.provider;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.collection.ArrayMap;

import com.briridor.virtuososdk.utility.SerializableHttpCookie;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The following class persists the cookie store used by the SDK to shared preferences.
 * <p>
 * Data is serialized and otherwise never used or modified directly.
 * <p>
 */
public class PersistentCookieStore
{
    /**
     * Supplies the preferences file on first use; getPreferences needs it to be non-null.
     */
    private Context mContext;
    /**
     * Opened lazily by getPreferences and reused for every read and write after that.
     */
    private SharedPreferences mPreferences;

    /**
     * Constructor for Persistent cookie store
     * @param context the input context
     */
    public PersistentCookieStore(Context context)
    {
        mContext = context;
    }


    /**
     * Loads all items from the store
     * @return the cookie map
     */
    public Map<String, String> loadAllFromPersistence()
    {
        // Only entries that decode and have not expired end up in the map. Everything else is
        // deleted from the store once the scan ends.
        Map<String, String> data = new ArrayMap<String, String>();
        List<String> forRemoval = new ArrayList<>();
        // getAll returns a snapshot of the store, so removals are collected first and applied
        // after the loop rather than done while iterating.
        Map<String, ?> response = getPreferences().getAll();
        for (Map.Entry<String, ?> item : response.entrySet())
        {
            try
            {
                // If a value is not a String, the cast throws ClassCastException. The catch below
                // then queues that key for removal.
                String cookie = (String) item.getValue();
                // Attempt a decode of the cookie as a quick integrity check
                HttpCookie cookieObj = new SerializableHttpCookie().decode(cookie);
                if (cookieObj == null)
                {
                    // Cookie could not be decoded for some reason, queue this cookie up for removal
                    forRemoval.add(item.getKey());
                }
                else
                {
                    // If the cookie is fine
                    // only add if not expired
                    if ( cookieObj.hasExpired() )
                    {
                        forRemoval.add(item.getKey());
                    }
                    else
                    {
                        data.put(item.getKey(), cookie);
                    }
                }
            }
            catch (Exception e)
            {
                // This catch also handles values that are null or malformed, so one bad entry
                // cannot stop the whole load.
                CnCLogger.Log.d("Could not recover cookie for key: " + item.getKey());
                forRemoval.add(item.getKey());
            }
        }
        if (forRemoval.size() > 0)
        {
            // All removals go into a single editor, so stale cookies are dropped in one
            // asynchronous write.
            removeFromPersistence(forRemoval);
        }
        return data;
    }

    /**
     * Loads all items from the store with a given uri
     * @param uriString the URI string
     * @return the cookie map
     */
    public Map<String, String> loadFromPersistenceWithUri(String uriString)
    {
        // Unlike loadAllFromPersistence, this method has no try/catch, so a non-String value or a
        // decode exception reaches the caller.
        Map<String, String> data = new ArrayMap<String, String>();
        List<String> forRemoval = new ArrayList<>();
        Map<String, ?> response = getPreferences().getAll();
        for (Map.Entry<String, ?> item : response.entrySet())
        {
            String itemKey = item.getKey();
            // only add items with a matching URI
            String[] split = itemKey.split(PersistentCookies.SP_KEY_DELIMITER_REGEX, 2 );
            if ((split.length > 0) && split[0].contentEquals(uriString))
            {
                String cookie = (String)item.getValue();
                // attempt decode as a quick check
                HttpCookie cookieObj = new SerializableHttpCookie().decode(cookie);
                if (cookieObj == null)
                {
                    // If cookie did not decode for some reason, queue it up for removal
                    forRemoval.add(itemKey);
                }
                else if (cookieObj.hasExpired() )
                {
                    // If the cookie has expired, queue it up for removal
                    forRemoval.add(itemKey);
                }
                else
                {
                    // The map is keyed by the full stored key, not by the URI, so callers can pass
                    // these keys back to removeFromPersistence.
                    data.put(itemKey, cookie);
                }
            }
        }
        if (forRemoval.size() > 0)
        {
            removeFromPersistence(forRemoval);
        }
        return data;
    }

    /**
     * Saves an item to the persistence store. Writing to the store is performed asynchronously so may not be
     * persisted to the shared preferences store immediately
     * @param uriCookieKey the key being used
     * @param encodedCookie the encoded cookie
     */
    public void saveToPersistence(String uriCookieKey, String encodedCookie)
    {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(uriCookieKey, encodedCookie);
        // apply() commits to memory straight away and writes to disk in the background. A read
        // that follows at once still sees the new value.
        editor.apply();
    }

    /**
     * Performs a delete operation on the preferences store
     * @param keys a list of keys to remove
     */
    public void removeFromPersistence(List<String> keys)
    {
        SharedPreferences.Editor editor = getPreferences().edit();
        for (String item: keys)
        {
            editor.remove( item );
        }
        // Keys that are not present are ignored. An empty list leads to an editor with no changes.
        editor.apply();
    }

    private SharedPreferences getPreferences()
    {
        if (mPreferences == null)
        {
            // All instances share this single private preferences file, keyed by name.
            mPreferences = mContext.getSharedPreferences("virtuosoCookieStore", Context.MODE_PRIVATE );
        }
        return mPreferences;
    }
}
