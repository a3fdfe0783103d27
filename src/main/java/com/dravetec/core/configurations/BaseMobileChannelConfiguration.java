/*
 * Mobile-channel defaults layered on CoreChannelConfiguration. It replaces the styles asset path
 * with an empty string and keeps the Salesforce prefix null. Most feature switches are off;
 * Chromecast, Nielsen opt-out and settings support are on. The New Relic key comes from the Keys
 * singleton rather than null. getChannel stays abstract, so each concrete mobile channel supplies
 * it and overrides only the switches it needs.
 */
package com.dravetec.core.configurations;

import com.dravetec.core.utils.Keys;

public abstract class BaseMobileChannelConfiguration extends CoreChannelConfiguration {

    @Override
    public String getStylesConfigUri() {
        // Returns an empty string in place of the base class's AMC styles asset path.
        return "";
    }

    @Override
    public String getSalesforceDevicePrefix() {
        return null;
    }

    public boolean isSalesforceAllowed() {
        return false;
    }

    public boolean isAppsFlyerAllowed() {
        return false;
    }

    public boolean shouldShowToolbarDivider() {
        return false;
    }

    public boolean shouldUseSignInV2Screen() {
        return false;
    }

    public boolean shouldUseTabbedHomePage() {
        return false;
    }

    public boolean isDownloadsAllowed() {
        return false;
    }

    public boolean isLeanplumAllowed() {
        return false;
    }

    public boolean shouldHandleLeanplumEvents() {
        return false;
    }

    /**
     * These three switches (Chromecast, Nielsen opt-out and settings support) are the ones in this
     * class that default to true.
     */
    public boolean isChromecastAllowed() {
        return true;
    }

    public boolean isNielsenOptOutAllowed() {
        return true;
    }

    public boolean isFacebookAllowed() {
        return false;
    }

    @Override
    public String getNewRelicKey() {
        // Overrides the base's null with whatever the Keys singleton holds, looked up on each
        // call.
        return Keys.getInstance().getNewRelicKey();
    }

    public boolean isSettingsSupportAllowed() {
        return true;
    }

    @Override
    public boolean shouldUseDImagesService() {
        return false;
    }

    public boolean shouldUseRedesignedSearch() {
        return false;
    }

}
