// Stand-in for the Moat analytics SDK (partner build, not served): records the ad it tracks and
// the events dispatched to it; it sends nothing.
package com.moat.analytics.mobile.amc;

import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReactiveVideoTracker {

    private final String partnerCode;
    private final List<MoatAdEvent> events = new ArrayList<>();
    private Map<String, String> adIds;
    private Integer duration;
    private View view;
    private boolean tracking;

    ReactiveVideoTracker(String partnerCode) {
        this.partnerCode = partnerCode;
    }

    public boolean trackVideoAd(Map<String, String> adIds, Integer duration, View view) {
        this.adIds = adIds;
        this.duration = duration;
        this.view = view;
        tracking = true;
        return true;
    }

    public void changeTargetView(View view) {
        this.view = view;
    }

    public void dispatchEvent(MoatAdEvent event) {
        if (tracking) {
            events.add(event);
        }
    }

    public void stopTracking() {
        tracking = false;
        view = null;
    }
}
