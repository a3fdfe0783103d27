/*
 * Implements java.util.Map over a storage service reached through CompanionAppCommunicator, using
 * Android Messenger request and reply messages. Most operations send a numbered message with a
 * Bundle, giving their own Messenger for the reply, and then block in waitForReply until the
 * handler sets replyReceived. The handler writes reply payloads into shared fields (storageSize,
 * lastResult) or into the local HashMap, and the calling method reads them afterwards, so calls
 * depend on that state and must not overlap. keySet, values and entrySet send nothing and read
 * only the local map.
 */
package com.adobe.adobepass.accessenabler.storage;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.adobe.adobepass.accessenabler.aftv.CompanionAppCommunicator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class AFTVAuthStorage implements java.util.Map {

    /**
     * Local cache holding only entries echoed back in replies to messages 6, 8 and 9; it is not a
     * full copy of the remote store.
     */
    private HashMap<String, Serializable> storage;
    private StorageMsgHandler handler;
    private Messenger messenger;
    private CompanionAppCommunicator communicator;
    /**
     * Hand-off flag between the handler's looper thread and the waiting caller: the handler sets
     * it and waitForReply resets it.
     */
    AtomicBoolean replyReceived = new AtomicBoolean(false);
    private int storageSize = 0;
    private Boolean lastResult = new Boolean(false);
    /**
     * Milliseconds before the delayed message 0 ends a wait that has no reply.
     */
    private int timeout = 1000;

    public AFTVAuthStorage(Context context) {
        // The Handler needs a running Looper, so a handler thread supplies one when the
        // constructing thread has none.
        Looper looper = Looper.myLooper();
        if (looper == null) {
            HandlerThread handlerThread = new HandlerThread("AFTVAuthStorage");
            handlerThread.start();
            looper = handlerThread.getLooper();
        }
        replyReceived.set(false);
        storage = new HashMap<String, Serializable>();
        handler = new StorageMsgHandler(looper);
        messenger = new Messenger(handler);
        communicator = CompanionAppCommunicator.getInstance(context, null);
    }

    private class StorageMsgHandler extends Handler {
        private Bundle data;

        StorageMsgHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message message) {
            data = message.getData();
            Log.d("AFTVAuthStorage", "Storage OttSsoService reply msgID : ["+message.what+" : "+data+"]");
            // Every case that ends a wait stores its payload before it sets replyReceived, so the
            // waiting caller sees the updated field or map once the flag flips. Cases 1 and 14
            // store nothing and release no waiter.
            switch(message.what) {
                // 0 is also the timeout message scheduled by waitForReply
                case 0:
                    replyReceived.set(true);
                    break;
                case 1:
                    break;
                case 12:
                    ArrayList<String> allKeys = data.getStringArrayList("allKeys");
                    onKeysReceived(allKeys);
                    break;
                case 13:
                    Serializable allValues = data.getSerializable("allValues");
                    onValuesReceived(allValues);
                    break;
                case 6:
                    String key = data.getString("key");
                    Serializable value = data.getSerializable("value");
                    putLocal(key, value);
                    break;
                case 8:
                    key = data.getString("key");
                    value = data.getSerializable("value");
                    updateLocal(key, value);
                    break;
                case 9:
                    key = data.getString("key");
                    value = data.getSerializable("value");
                    updateLocal(key, value);
                    break;
                case 10:
                    replyReceived.set(true);
                    break;
                case 11:
                    replyReceived.set(true);
                    break;
                case 19:
                    lastResult = data.getBoolean("result");
                    replyReceived.set(true);
                    break;
                case 14:
                    break;
                case 5:
                    storageSize = data.getInt("storageSize");
                    replyReceived.set(true);
                    break;
                case 18:
                    key = data.getString("key");
                    lastResult = data.getBoolean("result");
                    replyReceived.set(true);
                    break;
                case 7:
                    value = data.getSerializable("value");
                    lastResult = data.getBoolean("result");
                    replyReceived.set(true);
                    break;
                default:
                    super.handleMessage(message);
            }
        }
    }

    /**
     * Returns whatever storageSize holds after the wait; if the timeout fires first, that is the
     * previous value (0 initially).
     */
    public int size() {
        Bundle args = new Bundle();
        communicator.sendMessage(5, args, messenger);
        waitForReply(handler, 5);
        return storageSize;
    }

    public boolean isEmpty() {
        Bundle args = new Bundle();
        communicator.sendMessage(19, args, messenger);
        // waitForReply ignores its messageId argument, so the id passed here does not affect which
        // message ends the wait.
        waitForReply(handler, 5);
        return lastResult;
    }

    public boolean containsKey(Object key) {
        Bundle args = new Bundle();
        // The key is cast to String, so a key of any other type throws ClassCastException before a
        // message is sent.
        args.putString("key", (String) key);
        communicator.sendMessage(18, args, messenger);
        waitForReply(handler, 18);
        return lastResult;
    }

    public boolean containsValue(Object value) {
        Bundle args = new Bundle();
        args.putSerializable("value", (Serializable)value);
        communicator.sendMessage(7, args, messenger);
        waitForReply(handler, 7);
        return lastResult;
    }

    public Object get(Object key) {
        Bundle args = new Bundle();
        args.putSerializable("key", (Serializable)key);
        communicator.sendMessage(6, args, messenger);
        waitForReply(handler, 6);
        // The value comes from the local map, which the reply to message 6 fills. After a timeout
        // this is null or an earlier cached value.
        return storage.get(key);
    }

    public Object put(Object key, Object value) {
        Bundle args = new Bundle();
        args.putString("key", (String) key);
        args.putSerializable("value", (Serializable)value);
        communicator.sendMessage(8, args, messenger);
        waitForReply(handler, 8);
        // Returns the value the reply to message 8 wrote into the local map, not the value
        // previously mapped to the key.
        return storage.get(key);
    }

    public Object remove(Object key) {
        Bundle args = new Bundle();
        args.putString("key", (String) key);
        communicator.sendMessage(9, args, messenger);
        waitForReply(handler, 9);
        // The reply to message 9 first puts its value into the local map, so this removal returns
        // the value that reply carried.
        return storage.remove(key);
    }

    @Override
    public void putAll(Map m) {
        Bundle args = new Bundle();
        //send all entries to the AFTV storage service
        args.putSerializable("allEntries", new HashMap(m));
        communicator.sendMessage(10, args, messenger);
        waitForReply(handler, 10);
    }

    public void clear() {
        Log.d("AFTVAuthStorage", "Clear storage");
        Bundle args = new Bundle();
        communicator.sendMessage(11, args, messenger);
        // Only the remote store is asked to clear; the local cache keeps its entries.
        waitForReply(handler, 11);
    }

    public Set keySet() {
        // Sends no message, so the result lists only keys cached through get, put or remove on
        // this instance.
        return storage.keySet();
    }

    public Collection values() {
        Log.d("AFTVAuthStorage", "TODO : implement Collection values()");
        return storage.values();
    }

    public Set<Entry<String, Serializable>> entrySet() {
        Log.d("AFTVAuthStorage", "TODO: implement entrySet()");
        return storage.entrySet();
    }

    private void putLocal(String key, Serializable value) {
        // Same effect as updateLocal: cache the entry, then release the waiter.
        storage.put(key, value);
        replyReceived.set(true);
    }

    private void updateLocal(String key, Serializable value) {
        storage.put(key, value);
        replyReceived.set(true);
    }

    //list of all keys received
    private void onKeysReceived(ArrayList keys) {
        // The received keys are not stored; this only ends the wait.
        replyReceived.set(true);
    }

    //list of all values received
    private void onValuesReceived(Serializable values) {
        Log.d("AFTVAuthStorage", "TODO : updated all values");
        replyReceived.set(true);
    }

    //schedule a timeout message, then spin until a reply or the timeout arrives
    private void waitForReply(Handler handler, int messageId) {
        // The timeout is queued on the same handler as replies, and its case 0 sets the flag,
        // which limits the wait to about timeout milliseconds whenever no reply arrives.
        handler.sendEmptyMessageDelayed(0, timeout);
        while (replyReceived.get() != true);
        // A timeout message still pending after a reply is dropped so it cannot end a later wait.
        handler.removeMessages(0);
        // Reset so that the next request starts waiting from a cleared flag.
        replyReceived.set(false);
    }
}
