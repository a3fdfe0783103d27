/*
 * Provides a DRM license helper that posts MediaDrm key and provisioning requests over HTTP and
 * stores the returned keys as Base64 text in a content provider under the app's authority. Callers
 * first bind it to an asset or asset id through withAsset or withAssetId. That binding supplies
 * the uuid that tags saved rows and selects rows in getKeys and removeKeys, while getKey and
 * removeKey match on the cache id alone. getInstance prefers a manager supplied by CommonUtil and
 * falls back to this class. A missing authority, cache id or binding is logged and ends in false,
 * null, an empty list or a no-op rather than an exception.
 */
package com.briridor.virtuososdk.client.drm;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaDrm;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.briridor.exoplayer.com.google.android.exoplayer.util.Util;
import com.briridor.virtuososdk.client.IAsset;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 *
 * Implementation of license management
 *
 */
public class LicenseManager implements ILicenseManager {

    /**
     * Asset bound by withAsset; when set, its uuid takes precedence over mAssetId in
     * getCurrentUuid.
     */
    protected IAsset mAsset = null;
    /**
     * Set by withAssetId, and also by withAsset; used as the uuid only when no asset is bound.
     */
    protected String mAssetId = null;

    /**
     * Retrieve an instance of the {@link ILicenseManager}. This will be either the implementation returned by
     * {@link CommonUtil#getLicenseManager(Context)}, or an instance of this class if that returns none.
     *
     * @param context the application context
     * @return instance of the {@link ILicenseManager}
     */
    public static ILicenseManager getInstance(Context context) {
        // A non-null manager from CommonUtil replaces this class; only a null result creates a new
        // LicenseManager, so each fallback call yields a fresh instance with nothing bound.
        ILicenseManager manager  = CommonUtil.getLicenseManager(context);
        if (null == manager) {
            manager = new LicenseManager();
        }
        return manager;
    }

    /**
     * Creates a manager for the asset.
     * @param context the application context
     * @param asset the asset
     * @return an instance of the manager for this asset
     */
    public static ILicenseManager buildWithAsset(Context context, IAsset asset) {
        // The binding lives on the returned manager, so later uuid-dependent calls must go through
        // this same instance.
        return getInstance(context).withAsset(asset);
    }

    /**
     * Creates a manager for the asset id.
     * @param context the application context
     * @param assetId the id of the asset
     * @return an instance of the manager for this asset
     */
    public static ILicenseManager buildWithAssetId(Context context, String assetId) {
        return getInstance(context).withAssetId(assetId);
    }

    @Override
    public ILicenseManager withAsset(IAsset asset) {
        // The asset is stored before delegating so getCurrentUuid can prefer its uuid; the asset
        // must be non-null because its id is read immediately.
        mAsset = asset;
        return withAssetId(mAsset.getAssetId());
    }

    @Override
    public ILicenseManager withAssetId(String assetId) {
        // mAsset is not cleared here, so after withAsset a later withAssetId changes mAssetId but
        // getCurrentUuid still returns the asset's uuid.
        mAssetId = assetId;
        return this;
    }

    @Override
    public String getLicenseAcquistionUrl() {
        // The default has no license server; executeKeyRequest reaches this only when the key
        // request carries no default URL, and the call then fails with this exception.
        throw new NotImplementedException("getLicenseAcquistionUrl must return the licensing server url.");
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws IOException {
        // The URL supplied by the DRM plugin in the request is preferred; only a null or empty one
        // falls back to getLicenseAcquistionUrl.
        String url = request.getDefaultUrl();
        if (TextUtils.isEmpty(url))
            url = getLicenseAcquistionUrl();
        CnCLogger.Log.d("executeKeyRequest " + url + " , uuid:" + uuid.toString());
        // The opaque key request bytes form the POST body, sent with the headers from
        // getKeyRequestProperties, and the response bytes are returned as-is.
        return postRequest(url, request.getData(), getKeyRequestProperties());
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, MediaDrm.ProvisionRequest request) throws IOException {
        // The provisioning data travels as the signedRequest query parameter rather than as the
        // body, converted to text with the platform default charset.
        String url = request.getDefaultUrl() + "&signedRequest=" + new String(request.getData());
        CnCLogger.Log.d("executeProvisionRequest " + url + " , uuid:" + uuid.toString());
        // Empty body and a null header map, since everything is carried in the URL.
        return postRequest(url, new byte[0], null);
    }

    @Override
    public Map<String, String> getKeyRequestProperties() {
        // Immutable single-entry map, so a caller or subclass cannot add headers to this result;
        // overriding the method is the way to change them.
        return Collections.singletonMap("Content-Type", "application/octet-stream");
    }

    @Override
    public boolean saveKey(Context context, String cacheID, byte[] key) {
        return saveKeyToDb(context, cacheID, key);
    }

    @Override
    public byte[] getKey(Context context, String cacheID) {
        // Lookup uses only the cache id and does not depend on the bound asset.
        return getKeyFromDb(context, cacheID);
    }

    @Override
    public List<byte[]> getKeys(Context context) {
        // Returns the keys stored for the bound uuid, or an empty list when nothing is bound.
        return getKeysFromDb(context);
    }

    /**
     * Resolves the uuid from the asset first, then the asset id, else null; a null result makes
     * saves fail and makes getKeys and removeKeys do nothing.
     */
    private String getCurrentUuid() {
        String uuid = null;
        if (null != mAsset) {
            uuid = mAsset.getUuid();
        } else if (null != mAssetId) {
            uuid = mAssetId;
        }
        return uuid;
    }

    @Override
    public void removeKey(Context context, String cacheID) {
        removeKeyFromDb(context, cacheID);
    }

    @Override
    public void removeKeys(Context context) {
        // Deletes only the rows of the currently bound uuid.
        removeKeysFromDb(context, false);
    }

    @Override
    public void removeAllKeys(Context context) {
        // Deletes every row under the license URI regardless of uuid.
        removeKeysFromDb(context, true);
    }

    private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();
    /**
     * Each byte becomes two uppercase hex digits, high nibble first, so {0x0A, 0x3C} gives "0A3C";
     * used only for debug logging.
     */
    private static String toHexString(byte[] bytes) {
        // so we have some helpful diagnostics for debugging
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking undoes sign extension: (byte)0x9C is -100, masked to 156, so v >>> 4 is 9
            // and v & 0x0F is 12, giving "9C".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_CHARS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_CHARS[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Checks authority, then cache id, then uuid, and returns false before touching the provider
     * if any is missing.
     */
    private boolean saveKeyToDb(Context context, String cacheId, byte[] key) {
        String authority = CommonUtil.getAuthority(context);
        if (TextUtils.isEmpty(authority)) {
            CnCLogger.Log.e("Cannot save without authority");
            return false;
        }
        if (TextUtils.isEmpty(cacheId)) {
            CnCLogger.Log.e("Cannot save without cacheId");
            return false;
        }
        String uuid = getCurrentUuid();
        if (uuid == null) {
            CnCLogger.Log.w("asset or assetId not set");
            return false;
        }
        try {
            // NO_WRAP keeps the text on one line, and the same flag is used on every decode.
            String b64 = Base64.encodeToString (key, Base64.NO_WRAP);
            CnCLogger.Log.d("Saving " + toHexString(key) + " as " + b64 + " for " + uuid + " : " + cacheId);
            ContentResolver cr = context.getContentResolver();
            ContentValues v = new ContentValues();
            v.put("uuid", uuid);
            v.put("key", b64);
            v.put("cache_id", cacheId);
            Uri uri = buildLicenseUri(authority);
            // A null insert result counts as failure; any thrown error is caught below and also
            // yields false, without logging.
            Uri u = cr.insert(uri, v);
            if (u == null) {
                CnCLogger.Log.e("save failed for " + uuid + " with " + b64);
                return false;
            }
        } catch (Throwable t) {
            return false;
        }
        return true;
    }

    /**
     * Matches on cache_id only and uses just the first matching row if several exist; null when
     * the cache id or authority is missing or nothing matches.
     */
    private byte[] getKeyFromDb(Context context, String cacheId) {
        if (TextUtils.isEmpty(cacheId)) {
            CnCLogger.Log.e("Cannot retrieve without cacheId");
            return null;
        }
        String authority = CommonUtil.getAuthority(context);
        if (TextUtils.isEmpty(authority)) {
            CnCLogger.Log.e("Cannot retrieve without authority");
            return null;
        }
        byte[] key = null;
        Cursor c = null;
        try {
            ContentResolver cr = context.getContentResolver();
            c = cr.query(buildLicenseUri(authority), new String[]{"key"},
                    "cache_id=?", new String[]{cacheId}, null);
            if (c != null && c.moveToFirst()) {
                String b64 = c.getString(c.getColumnIndex("key"));
                key = Base64.decode(b64, Base64.NO_WRAP);
                CnCLogger.Log.d("fetch" + "d " + toHexString(key) + " as " + b64 + " for " + cacheId);
            } else if (CnCLogger.Log.isLevel(CommonUtil.CnCLogLevel.DEBUG)){
                CnCLogger.Log.d("fetch failed for " + getCurrentUuid() + " with cacheID " + cacheId + " db content:");
                // The first cursor must be closed here because c is reassigned and the finally
                // block closes only the cursor c holds last.
                if (c != null && !c.isClosed()) {
                    c.close();
                }
                c = cr.query(buildLicenseUri(authority), null, null, null, null);
                while (c != null && c.moveToNext()) {
                    int keyIndex = c.getColumnIndex("key");
                    int cIdIndex = c.getColumnIndex("cache_id");
                    int uuidIndex = c.getColumnIndex("uuid");
                    String b64Db = c.getString(keyIndex);
                    byte[] byDb = Base64.decode(b64Db, Base64.NO_WRAP);
                    String cIdDb = c.getString(cIdIndex);
                    String uuidDb = c.getString(uuidIndex);
                    CnCLogger.Log.d(uuidDb + " , " + b64Db + " , " + toHexString(byDb) + " , " + cIdDb);
                    if (cIdDb != null && cIdDb.equalsIgnoreCase(cacheId)) {
                        CnCLogger.Log.d("FOUND CACHE ID !!");
                    }
                }
            } else {
                CnCLogger.Log.w("fetch failed for " + getCurrentUuid() + " with cacheID " + cacheId);
            }
        }
        finally {
            // There is no catch, so query or decode exceptions still reach the caller after the
            // cursor is closed.
            if (c != null && !c.isClosed())
                c.close();
        }
        return key;
    }

    private List<byte[]> getKeysFromDb(Context context) {
        List<byte[]> retval = new ArrayList<>();
        String authority = CommonUtil.getAuthority(context);
        if (TextUtils.isEmpty(authority)) {
            CnCLogger.Log.e("Cannot retrieve without authority");
            return retval;
        }
        Cursor c = null;
        String uuid = getCurrentUuid();
        if (uuid != null) {
            try {
                ContentResolver cr = context.getContentResolver();
                // The uuid is given both in the URI path and as the selection argument.
                Uri uri = buildLicenseUuidUri(authority, uuid);
                c = cr.query(uri, new String[]{"key"}, "uuid=?", new String[]{uuid}, null);
                if (c != null) {
                    // The column index is looked up once, before the loop.
                    int index = c.getColumnIndex("key");
                    while (c.moveToNext()) {
                        String b64 = c.getString(index);
                        byte[] key = Base64.decode(b64, Base64.NO_WRAP);
                        CnCLogger.Log.d("fetch" + "d " + toHexString(key) + " as " + b64 + " for " + uuid);
                        retval.add(key);
                    }
                }
            } catch (Exception ex) {
                // Keys decoded before an exception stay in the list, so a failure can return a
                // partial result.
                CnCLogger.Log.e("problem retrieving keys.", ex);
            } finally {
                if (c != null && !c.isClosed())
                    c.close();
            }
        } else {
            CnCLogger.Log.w("getKeys asset or assetId not set");
        }

        return retval;
    }

    private void removeKeyFromDb(Context context, String cacheId) {
        if (TextUtils.isEmpty(cacheId)) {
            CnCLogger.Log.e("Cannot remove without cacheId");
            return;
        }
        String authority = CommonUtil.getAuthority(context);
        if (TextUtils.isEmpty(authority)) {
            CnCLogger.Log.e("Cannot remove without authority");
            return;
        }
        ContentResolver cr = context.getContentResolver();
        Uri uri = buildLicenseUri(authority);
        // Deletes every row with this cache id whatever its uuid; a warning is logged only when
        // rows were removed.
        int count = cr.delete(uri, "cache_id=?", new String[]{cacheId});
        if (count > 0) {
            CnCLogger.Log.w("deleted " + count + " keys for " + cacheId);
        }
    }

    /**
     * With all true it clears every license row; otherwise it deletes through the uuid URI, and
     * with no uuid bound count stays 0 and nothing is deleted.
     */
    private void removeKeysFromDb(Context context, boolean all) {
        String authority = CommonUtil.getAuthority(context);
        if (TextUtils.isEmpty(authority)) {
            CnCLogger.Log.e("Cannot remove without authority");
            return;
        }
        ContentResolver cr = context.getContentResolver();
        int count;
        if (all) {
            count = cr.delete(buildLicenseUri(authority), null, null);
            if (count > 0) {
                CnCLogger.Log.w("deleted keys " + count);
            }
        } else {
            String uuid = getCurrentUuid();
            count = 0;
            if (uuid != null) {
                count = cr.delete(buildLicenseUuidUri(authority, uuid), null, null);
            }
            if (count > 0) {
                CnCLogger.Log.w("deleted " + count + " keys for " + uuid);
            }
        }
    }

    private byte[] postRequest(String url, byte[] data, Map<String, String> requestProperties) throws IOException {
        return Util.executePost(url, data, requestProperties);
    }

    private Uri buildLicenseUri(String authority) {
        return Uri.parse("content://" + authority + "/license");
    }

    private Uri buildLicenseUuidUri(String authority, String uuid) {
        return Uri.parse("content://" + authority + "/license/uuid/" + uuid);
    }

    @Override
    public int supportedLicenseFlags() {
        // A fixed flag value of 1, the same for every asset.
        return 1;
    }
}
