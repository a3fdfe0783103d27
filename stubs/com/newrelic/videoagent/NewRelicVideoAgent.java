// Stand-in for the New Relic video agent (not served): records the players it is asked to track
// and sends nothing.
package com.newrelic.videoagent;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class NewRelicVideoAgent {

    private static final List<Object> trackedPlayers = new ArrayList<>();
    private static final List<Uri> trackedUris = new ArrayList<>();

    /** Returns the id of the new tracker. */
    public static synchronized Integer startWithPlayer(Object player, Uri uri) {
        trackedPlayers.add(player);
        trackedUris.add(uri);
        return trackedPlayers.size();
    }
}
