/*
 * Base per-channel configuration. Its only abstract member is getChannel, which each concrete
 * channel must implement. The other methods are overridable hooks. Their defaults are null for
 * every object or string except the styles asset path, and false for every boolean switch. Unless
 * a subclass overrides them, callers must handle null from the credential, key, Optimizely map and
 * Feature getters.
 */
package com.dravetec.core.configurations;

import com.dravetec.core.Channel;
import com.dravetec.core.analytics.mparticle.AnalyticsCredentials;
import com.dravetec.core.model.amcn.Environment;
import com.dravetec.core.model.optimizely.Feature;

import java.util.Map;

public abstract class CoreChannelConfiguration {

    /**
     * The only member a concrete channel is forced to implement.
     */
    public abstract Channel getChannel();

    /**
     * @return asset path
     */
    public String getStylesConfigUri() {
        // The one non-null object default here. BaseMobileChannelConfiguration overrides it with
        // an empty string.
        return "styles/styles_config_amc.json";
    }

    /**
     * @return device prefix
     */
    public String getSalesforceDevicePrefix() {
        return null;
    }

    /**
     * Returns analytics credentials for the channel.
     *
     * @return Credentials
     */
    public AnalyticsCredentials getAnalyticsCredentials() {
        return null;
    }

    /**
     * Returns null rather than an empty map, so callers must null-check before looking up an
     * Environment.
     */
    public Map<Environment, String> getOptimizelySDKEnvironmentKeys() {
        return null;
    }

    /**
     * Returns a feature to show in credits screen when auto advance is enabled.
     * @return optimizely feature
     */
    public Feature getCreditsAutoAdvanceFeature() {
        return null;
    }

    public boolean isInnovidEnabled() {
        return false;
    }

    public boolean isIRSAllowed() {
        return false;
    }

    public Feature getBetterCallSaulUnavailableMessageFeature() {
        return null;
    }

    public boolean isChannelHasShowMenuOptimizelyFeatureFlag() {
        return false;
    }

    public boolean isContentAvailabilityFeatureEnabled() { return false; }

    public boolean isPremierStatusAllowed() {
        return false;
    }

    public boolean needToCheckRestrictedFields() {
        return false;
    }

    public String getOneTrustAppId() {
        return null;
    }

    public String getNewRelicKey() {
        return null;
    }

    public boolean shouldUseDImagesService() {
        return false;
    }

}
