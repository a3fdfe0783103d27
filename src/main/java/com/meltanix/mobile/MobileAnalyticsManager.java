package com.meltanix.mobile;

import com.dravetec.core.AppClass;
import com.dravetec.core.analytics.SalesforceAPIAnalytics;
import com.dravetec.core.analytics.controllers.AnalyticsManager;
import com.dravetec.core.analytics.impl.AppsFlyerAnalytics;
import com.dravetec.core.analytics.impl.ComScoreVideoAnalytics;
import com.dravetec.core.analytics.impl.DataBufAnalytics;
import com.dravetec.core.analytics.impl.IRSAnalytics;
import com.dravetec.core.analytics.impl.MOATVideoAnalytics;
import com.dravetec.core.analytics.impl.OptimizelyAnalytics;
import com.dravetec.core.analytics.impl.YouboraVideoAnalytics;
import com.dravetec.core.analytics.impl.google.FireBaseAnalytics;
import com.dravetec.core.analytics.impl.google.GoogleAnalytics;
import com.dravetec.core.analytics.impl.google.LeanPlumAnalytics;
import com.dravetec.core.analytics.impl.nielsen.NielsenSdkAnalytics;
import com.dravetec.core.analytics.listeners.Analytics;
import com.dravetec.core.configurations.BaseMobileChannelConfiguration;
import com.dravetec.core.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's analytics: the ones that need no config exist from the start, the others are built
 * from each config the app receives, as far as the channel allows them.
 */
public class MobileAnalyticsManager extends AnalyticsManager {

    private static final String TAG = MobileAnalyticsManager.class.getSimpleName();

    @Override
    protected List<Analytics> createAnalytics() {
        List<Analytics> analytics = new ArrayList<>();
        analytics.add(new OptimizelyAnalytics());
        analytics.add(new DataBufAnalytics());
        if (AppClass.getChannelConfiguration().isIRSAllowed()) {
            analytics.add(new IRSAnalytics());
        }
        return analytics;
    }

    @Override
    protected List<Analytics> loadAnalytics() {
        BaseMobileChannelConfiguration channel = AppClass.getChannelConfiguration();
        List<Analytics> analytics = new ArrayList<>();
        analytics.add(new GoogleAnalytics());
        analytics.add(new FireBaseAnalytics());
        analytics.add(new NielsenSdkAnalytics());
        // comScore is added only if its constructor gets past native loading. The list goes on
        // without it rather than failing the whole load.
        try {
            analytics.add(new ComScoreVideoAnalytics());
        } catch (UnsatisfiedLinkError e) {
            // comScore's streaming tag is native code; a host without that library runs without it.
            Logger.w(TAG, "comScore is not available here", e);
        }
        analytics.add(new YouboraVideoAnalytics());
        analytics.add(new MOATVideoAnalytics());
        // The channel-gated entries come last and are independent: any mix of the three flags adds
        // just those entries.
        if (channel.isAppsFlyerAllowed()) {
            analytics.add(new AppsFlyerAnalytics());
        }
        if (channel.isLeanplumAllowed()) {
            analytics.add(new LeanPlumAnalytics());
        }
        if (channel.isSalesforceAllowed()) {
            analytics.add(new SalesforceAPIAnalytics());
        }
        return analytics;
    }
}
