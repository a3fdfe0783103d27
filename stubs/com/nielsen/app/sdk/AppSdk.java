// Stand-in for the Nielsen App SDK (not served): records the measurement calls it is given and
// sends nothing. It is valid when its configuration names an app id; it has no opt-out page.
package com.nielsen.app.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AppSdk {

    private final JSONObject config;
    private final IAppNotifier notifier;
    private final List<String> calls = new ArrayList<>();
    private boolean optedOut;

    public AppSdk(Context context, JSONObject config, IAppNotifier notifier) {
        this.config = config;
        this.notifier = notifier;
        notifier.onAppSdkEvent(System.currentTimeMillis(), 0, "stand-in started, nothing is sent");
    }

    public boolean isValid() {
        return config != null && !config.optString("appid").isEmpty();
    }

    public boolean userOptOut(String url) {
        // The opt-out page answers "nielsenappsdk://1" to opt out and "nielsenappsdk://0" to opt in.
        optedOut = "nielsenappsdk://1".equals(url);
        calls.add("userOptOut " + url);
        return true;
    }

    /**
     * Always null in this stub; the Nielsen App SDK returns the URL of its opt-out page.
     */
    public String userOptOutURLString() {
        return null;
    }

    public boolean getOptOutStatus() {
        return optedOut;
    }

    public void play(JSONObject channelInfo) {
        calls.add("play " + channelInfo);
    }

    public void loadMetadata(JSONObject metadata) {
        calls.add("loadMetadata " + metadata);
    }

    public void setPlayheadPosition(long position) {
        calls.add("playhead " + position);
    }

    public void stop() {
        calls.add("stop");
    }

    public void end() {
        calls.add("end");
    }
}
