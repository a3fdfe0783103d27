/*
 * Supplies this channel's fixed settings to the shared mobile configuration: the Channel instance,
 * analytics and consent IDs, the styles asset path and feature toggles. Cast support is the only
 * setting decided at run time, from the loaded app config.
 */
package com.meltanix.mobile.ui.basecomponents.configurations;

import android.text.TextUtils;

import com.dravetec.core.AppClass;
import com.dravetec.core.Channel;
import com.dravetec.core.analytics.mparticle.AnalyticsCredentials;
import com.dravetec.core.configurations.BaseMobileChannelConfiguration;
import com.dravetec.core.model.amcn.feeds.schema.config.App;
import com.dravetec.core.model.amcn.feeds.schema.config.AppKeys;
import com.dravetec.core.model.amcn.feeds.schema.config.Config;

public class ChannelConfiguration extends BaseMobileChannelConfiguration {

  @Override
  public boolean isChromecastAllowed() {
    // Cast is allowed only when config, app and app keys all exist and the cast key is non-empty;
    // a missing level at any point returns false.
    Config config = AppClass.getConfig();
    if (config == null) { return false; }
    App app = config.getApp();
    if (app == null) { return false; }
    AppKeys appKeys = app.getAppKeys();
    if (appKeys == null) { return false; }
    return !TextUtils.isEmpty(appKeys.getChromecast());
  }

  @Override
  public boolean isFacebookAllowed() {
    return true;
  }

  @Override
  public Channel getChannel() {
    return Channel.WeTV.INSTANCE;
  }

  @Override
  public AnalyticsCredentials getAnalyticsCredentials() {
    // A new credentials object is built on each call from the fixed key and secret strings.
    return new AnalyticsCredentials(
        "YOUR_MPARTICLE_API_KEY",
        "YOUR_MPARTICLE_API_SECRET"
    );
  }

  @Override
  public String getOneTrustAppId() {
    return "YOUR_ONETRUST_APP_ID";
  }

  @Override
  public String getStylesConfigUri() {
    // Path of the styles asset for this channel, handed to the shared configuration.
    return "styles/styles_config_wetv.json";
  }

  @Override
  public boolean isAppsFlyerAllowed() {
    return true;
  }

  @Override
  public boolean isLeanplumAllowed() {
    return true;
  }

  @Override
  public boolean shouldUseSignInV2Screen() {
    return true;
  }
}
