// Stand-in for the Moat analytics SDK (partner build, not served): names the partner a tracker
// is for.
package com.moat.analytics.mobile.amc;

public class ReactiveVideoTrackerPlugin {

    final String partnerCode;

    public ReactiveVideoTrackerPlugin(String partnerCode) {
        this.partnerCode = partnerCode;
    }
}
