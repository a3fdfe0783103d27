package com.briridor.virtuososdk.interfaces.toolkit;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.briridor.virtuososdk.client.IIdentifier;
import com.briridor.virtuososdk.database.impl.provider.EventInstance;
import com.briridor.virtuososdk.internal.interfaces.IEngVAsset;
import com.briridor.virtuososdk.internal.interfaces.IEngVEvent;
import com.briridor.virtuososdk.internal.interfaces.IVirtuosoEvent;
import com.briridor.virtuososdk.service.VirtuosoService;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.VirtuosoClock;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An analytics event carrying either numeric or string data, with a bearer, timestamp and asset
 * reference. It is parcelable and is stored through EventInstance.
 */
public class VirtuosoEvent implements IEngVEvent {

    private boolean customFlag = false;
    private String bearerType;
    private String stringValue;
    private long numericValue;
    private boolean numericSet;
    private String eventId;
    private long timestamp;
    private String eventName;
    private String assetUid;
    private String providerName;
    private String userId;
    private int assetIndex = -1;
    private String assetKey;

    public VirtuosoEvent(Parcel p) {
        readFromParcel(p);
    }

    /**
     * A constructor for creating a new previous event based on the analytics database
     *
     * @param event       The event id
     * @param timestamp   The timestamp for the event
     * @param name        The event name
     * @param assetId     The asset id for the event
     * @param data        The numeric data
     * @param bearer      The bearer during event
     * @param custom      boolean to indicate if this event is a custom event
     * @param provider    The provider name for the event
     * @param userId      The userid for the event
     */
    public VirtuosoEvent(String event, long timestamp, String name, String assetId, long data, String bearer, boolean custom, String provider, String userId) {
        // A null id is rejected because these constructors rebuild events that already have a
        // stored id.
        if(event == null)
        {
            throw new IllegalArgumentException("Cannot create a previous event without an id");
        }
        eventId = event;
        this.timestamp = timestamp;
        eventName = name;
        assetUid = assetId;
        bearerType = bearer;
        customFlag = custom;
        numericValue = data;
        // Numeric data is marked as set even when it is 0, so toJson always emits lData for events
        // built this way.
        numericSet = true;
        providerName = provider;
        this.userId = userId;
        assetKey = null;
    }

    /**
     * A constructor for creating a new previous event based on the analytics database
     *
     * @param event     The event id
     * @param timestamp The timestamp for the event
     * @param name      The event name
     * @param assetId   The asset id for the event
     * @param data      The string data
     * @param bearer    The bearer during event
     * @param custom    boolean to indicate if this event is a custom event
     * @param provider  The provider name for the event
     * @param userId    The userid for the event
     */
    public VirtuosoEvent(String event, long timestamp, String name, String assetId, String data, String bearer, boolean custom, String provider, String userId ) {
        if(event == null)
        {
            throw new IllegalArgumentException("Cannot create a previous event without an id");
        }
        eventId = event;
        this.timestamp = timestamp;
        eventName = name;
        assetUid = assetId;
        bearerType = bearer;
        customFlag = custom;
        stringValue = data;
        // String-data events leave the numeric flag false, so numericValue stays 0 and is left out
        // of the JSON.
        numericSet = false;
        providerName = provider;
        this.userId = userId;
        assetKey = null;
    }

    /**
     * The constructor that can be used to create a new VirtuosoEvent
     * @param name the event name
     * @param value the asset uid related to this event
     * @param key An asset key to relate to or null
     * @param bearerOverride Override for bearer; pass null to let the SDK auto-detect the bearer
     * @param context required for internal functionality
     */
    public VirtuosoEvent(String name, String value, String key, String bearerOverride, Context context) {
        // New events have no id until the database assigns one on save.
        eventId = null;
        eventName = name;
        assetUid = value;
        assetKey = key;
        final String authority = CommonUtil.getAuthority(context);
        // The SDK clock is used when an authority is known; without one the timestamp falls back
        // to device time in milliseconds.
        timestamp = TextUtils.isEmpty(authority) ? System.currentTimeMillis() : VirtuosoClock.getInstance(context, authority).reloadIfNeeded().time();
        bearerType = bearerOverride;
        // A null context leaves the bearer null; checkBearer can fill it in later from the
        // application context.
        if(context != null && bearerType == null) {
            bearerType = "none";
            if (CommonUtil.NetworkHelpers.isConnected(context)) {
                bearerType = CommonUtil.NetworkHelpers.isCell(context) ? "cellular" : "wifi";
            }
        }
    }

    /**
     * The constructor that can be used to create a new VirtuosoEvent
     * Uses the application context to find the bearer type.
     * @param name the event name
     * @param value the asset uid related to this event
     */
    public VirtuosoEvent(String name, String value) {
        this(name, value, null, null);
    }

    /**
     * The constructor that can be used to create a new VirtuosoEvent
     * Uses the application context to find the bearer type.
     * @param name the event name
     * @param assetId the asset uid related to this event
     * @param key An asset key to relate to or null
     * @param bearerOverride Override for bearer; pass null to let the SDK auto-detect the bearer
     */
    public VirtuosoEvent(String name, String assetId, String key, String bearerOverride) {
        // The application context may be null here, in which case bearer detection is deferred.
        this(name, assetId, key, bearerOverride, CommonUtil.getApplicationContext());
    }

    @Override
    public void checkBearer() {
        // An existing bearer, whether overridden or already detected, is never replaced.
        if (bearerType != null) {
            return;
        }
        bearerType = "none";
        Context context = CommonUtil.getApplicationContext();
        if(context != null && CommonUtil.NetworkHelpers.isConnected(context)) {
            bearerType = CommonUtil.NetworkHelpers.isCell(context) ? "cellular" : "wifi";
        }
    }

    public VirtuosoEvent() {
        this(null, null);
    }

    /**
     * The read order must match writeToParcel field for field, or every later value is shifted.
     */
    protected void readFromParcel(Parcel p) {
        eventId = readStringProperty(p);
        timestamp = p.readLong();
        eventName = readStringProperty(p);
        assetUid = readStringProperty(p);
        stringValue = readStringProperty(p);
        bearerType = readStringProperty(p);
        numericValue = p.readLong();
        numericSet = p.readInt() != 0;
        customFlag = p.readInt() != 0;
        providerName = readStringProperty(p);
        userId = readStringProperty(p);
        assetKey = readStringProperty(p);
    }

    @Override
    public void writeToParcel(Parcel p, int i) {
        writeStringProperty(p, eventId);
        p.writeLong(timestamp);
        writeStringProperty(p, eventName);
        writeStringProperty(p, assetUid);
        writeStringProperty(p, stringValue);
        writeStringProperty(p, bearerType);
        p.writeLong(numericValue);
        p.writeInt(numericSet ? 1 : 0);
        p.writeInt(customFlag ? 1 : 0);
        writeStringProperty(p, providerName);
        writeStringProperty(p, userId);
        writeStringProperty(p, assetKey);
    }

    public void writeStringProperty(Parcel p, String in) {
        // Null is written as the literal "null" so that readStringProperty can restore it. As a
        // result, a real value of "null" in any letter case also comes back as null.
        p.writeString(in == null ? "null" : in);
    }

    public String readStringProperty(Parcel p) {
        String t = p.readString();
        // The comparison ignores case, so "NULL" and "Null" also map to null.
        return t.equalsIgnoreCase("null") ? null : t;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String eventid() {
        return eventId;
    }

    @Override
    public long timestamp() {
        return timestamp;
    }

    @Override
    public String name() {
        return eventName;
    }

    @Override
    public String assetId() {
        return assetUid;
    }

    @Override
    public String stringData() {
        return stringValue;
    }

    @Override
    public String bearer() {
        return bearerType;
    }

    @Override
    public long numericData() {
        return numericValue;
    }

    @Override
    public boolean custom() {
        return customFlag;
    }

    @Override
    public boolean hasNumericData() {
        return numericSet;
    }

    @Override
    public void setName(String name) {
        eventName = name;
    }

    @Override
    public void setAssetId(String assetId) {
        assetUid = assetId;
    }

    @Override
    public IEngVEvent setAssetId(int assetIndex) {
        // This sets the index used to look up the asset in save, not the asset id string. Only
        // values above 0 are used.
        this.assetIndex = assetIndex;
        return this;
    }

    @Override
    public void setData(String data) {
        stringValue = data;
    }

    @Override
    public void setData(long data) {
        numericValue = data;
        numericSet = true;
    }

    @Override
    public void setCustom() {
        customFlag = true;
    }

    @Override
    public void setProvider(String provider) {
        providerName = provider;
    }

    @Override
    public String provider() {
        return providerName;
    }

    /**
     * Create a json object representing this event
     * @return a new JSON object
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("event_name", eventName);
            // event_data is added only when there is numeric data or a non-empty string, and empty
            // strings are dropped.
            if(numericSet || (stringValue != null && stringValue.length() > 0)  ) {
                JSONObject data = new JSONObject();
                if(numericSet) {
                    data.put("lData", numericValue);
                }
                if(stringValue != null && stringValue.length() > 0) {
                    data.put("sData", stringValue);
                }
                json.put("event_data", data);
            }
            json.put("event_custom", customFlag);
            // JSONObject.put with a null value removes the key, so a null bearer or asset id is
            // simply absent from the output.
            json.put("bearer", bearerType);
            json.put("asset_id", assetUid);
            json.put("timestamp", timestamp);
            json.put("user_id", getUserId());
            if(!TextUtils.isEmpty(providerName)) {
                json.put("provider", providerName);
            }
        } catch (JSONException e) { e.printStackTrace(); }
        return json;
    }

    private String getUserId() {
        return userId == null ? "empty_event_user" : userId;
    }

    @Override
    public boolean save(Context context) {
        return save(context, CommonUtil.getAuthority(context));
    }

    @Override
    public boolean save(Context context, String authority) {
        // Play events first look up the asset so they can record or check its first play time.
        if("playback_initiated".equalsIgnoreCase(eventName) || "play_start".equalsIgnoreCase(eventName)) {
            // handle first play time processing
            Assets assets = new Assets(context, authority);
            IEngVAsset asset = null;
            // The asset is looked up by index, then by key, then by the first match for the asset
            // id.
            if(assetIndex > 0) {
                IIdentifier impl = assets.get(assetIndex);
                if(impl != null)
                    asset = (IEngVAsset) impl;
            } else if(assetKey != null) {
                IIdentifier impl = assets.get(assetKey);
                if(impl != null)
                    asset = (IEngVAsset) impl;
            }
            if(asset == null) {
                List<IIdentifier> factions = assets.getByAssetId(assetUid);
                if (!factions.isEmpty()) {
                    asset = (IEngVAsset) factions.get(0);
                }
            }
            // A play event whose asset cannot be found is not stored.
            if(asset == null) return false;
            long now = VirtuosoClock.getInstance(context, authority).reloadIfNeeded().timeInSeconds();
            // A first play time of 0 or less means the asset has not been played yet.
            if(asset.getFirstPlayTime() <= 0) {
                // set the first play time in db
                asset.setFirstPlayTime(now);
                assets.update(asset);
                // trigger expiry processing now that the first play time is set
                Intent in = new Intent(authority + ".virtuoso.intent.action.ACTION_PROCESS_EXPIRY");
                in.setComponent(new ComponentName(context, VirtuosoService.ServiceMessageReceiver.class));
                context.getApplicationContext().sendBroadcast(in);
            } else if ("playback_initiated".equalsIgnoreCase(eventName)) {
                // a playback initiated event more than 20 seconds away from the first play is not recorded
                if(Math.abs(now - asset.getFirstPlayTime()) > 20) return false;
            }
        }
        // The save succeeds only when addEvent returns a non-null result.
        return new EventInstance(context, authority).addEvent(this) != null;
    }

    public static final Parcelable.Creator<IVirtuosoEvent> CREATOR = new Parcelable.Creator<IVirtuosoEvent>() {
        @Override
        public VirtuosoEvent createFromParcel(Parcel p) {
            return new VirtuosoEvent(p);
        }

        @Override
        public VirtuosoEvent[] newArray(int i) {
            return new VirtuosoEvent[i];
        }
    };
}
