// Stand-in for the Moat analytics SDK (partner build, not served): makes trackers.
package com.moat.analytics.mobile.amc;

public class MoatFactory {

    public static MoatFactory create() {
        return new MoatFactory();
    }

    public ReactiveVideoTracker createCustomTracker(ReactiveVideoTrackerPlugin plugin) {
        return new ReactiveVideoTracker(plugin.partnerCode);
    }
}
