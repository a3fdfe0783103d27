// Stand-in for the Moat analytics SDK (partner build, not served): records that it was started.
package com.moat.analytics.mobile.amc;

import android.app.Application;

public class MoatAnalytics {

    private static final MoatAnalytics INSTANCE = new MoatAnalytics();
    private MoatOptions options;

    public static MoatAnalytics getInstance() {
        return INSTANCE;
    }

    public void start(MoatOptions options, Application application) {
        this.options = options;
    }
}
