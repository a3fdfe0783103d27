package com.meltanix.mobile

import android.preference.PreferenceManager

import com.dravetec.core.AppClass
import com.dravetec.core.adobe.SharedAuthModelImpl
import com.dravetec.core.analytics.ConsentManager
import com.dravetec.core.analytics.controllers.AnalyticsManager
import com.dravetec.core.db.AmcnDatabase
import com.dravetec.core.model.amcn.feeds.schema.config.Config
import com.dravetec.core.model.auth.SharedAuthModel
import com.dravetec.core.styling.StyleProvider
import com.dravetec.core.styling.StylingManager
import com.dravetec.core.utils.DeepLinkHelper
import com.dravetec.core.utils.recentlywatched.RecentlyWatchedManager
import com.meltanix.mobile.messaging.MobileDeepLinkHelper
import com.meltanix.mobile.styling.MobileStylingManager
import com.meltanix.mobile.styling.MobileStylingProvider
import com.meltanix.mobile.ui.PromptManager
import com.meltanix.mobile.ui.basecomponents.chromecast.ChromeCastController
import com.meltanix.mobile.ui.basecomponents.configuration.MobileDrawablesConfiguration
import com.meltanix.mobile.ui.basecomponents.configurations.ChannelConfiguration
import com.meltanix.mobile.ui.basecomponents.uiadapters.UiAdaptersProvider
import com.meltanix.mobile.ui.utils.MobileUtils
import com.meltanix.mobile.ui.utils.ScreenQualifier
import com.google.firebase.FirebaseApp
import org.koin.core.context.stopKoin

/**
 * The Application of the mobile app: it builds this channel's configuration, drawables, styling,
 * analytics and deep-link handling, and starts the cast controller and the consent SDK.
 */
open class MobileAppClass : AppClass() {

    companion object {
        /**
         * The channel's set of screen adapters (colours, layouts per screen).
         */
        val uiAdaptersProvider: UiAdaptersProvider = UiAdaptersProvider()

        /**
         * Tablets are devices whose smallest width is at least 600dp.
         */
        fun isTablet(): Boolean = MobileUtils.getScreenQualifier(AppClass.get()) == ScreenQualifier.SW_600

        fun setOffline(offline: Boolean) {
            // This is stored on the single AppClass instance, so every screen in the process sees
            // the same flag.
            AppClass.get().isOffline = offline
        }
    }

    /**
     * Lazy, because channelConfig has to be there before its styles URI can be read. The first
     * getStyleProvider or stylingManager access builds it.
     */
    private val mobileStyleProvider by lazy { MobileStylingProvider(this, channelConfig.stylesConfigUri) }
    private val mobileAnalyticsManager by lazy { MobileAnalyticsManager() }

    override val channelConfig: ChannelConfiguration by lazy { ChannelConfiguration() }

    override val drawablesConfiguration: MobileDrawablesConfiguration by lazy { MobileDrawablesConfiguration() }

    /**
     * This uses the same mobileStyleProvider instance that getStyleProvider returns, so both see
     * one styles source.
     */
    override val stylingManager: StylingManager by lazy { MobileStylingManager(mobileStyleProvider) }

    /**
     * Asks whether a signed-in user is offered the newsletter sign-up page.
     */
    lateinit var promptManager: PromptManager
        private set

    override fun onCreate() {
        super.onCreate()
        // Firebase's own start-up provider is not merged into this manifest: the app starts it
        FirebaseApp.initializeApp(this)
        // Reading promptManager before onCreate has run throws
        // UninitializedPropertyAccessException.
        promptManager = PromptManager(this)
        // OneTrust starts only when the channel has an app id. A null id skips consent setup
        // entirely.
        channelConfig.oneTrustAppId?.let { ConsentManager().initOneTrust(this, it) }
    }

    /**
     * The cast controller starts with the config: its CastOptionsProvider takes the receiver application id from it,
     * and the cast framework accepts no empty id.
     */
    override fun setConfig(config: Config) {
        // super.setConfig runs first, so the config is stored before the cast controller reads its
        // receiver id from it.
        super.setConfig(config)
        ChromeCastController.get().initialize(this)
    }

    /**
     * Only an emulated process ends the app this way (Robolectric, after each test); Koin, the
     * database, the loaded config (with the analytics built from it) and the watch history held in
     * memory are per process, so the next Application starts them anew.
     */
    override fun onTerminate() {
        super.onTerminate()
        // This is reset before the rest of the teardown, so the next Application loads the config
        // again instead of treating it as already loaded.
        AppClass.isLoadedConfig = false
        stopKoin()
        // INSTANCE is null when nothing opened the database, and then close is skipped.
        AmcnDatabase.INSTANCE?.close()
        AmcnDatabase.destroyDataBase()
        RecentlyWatchedManager.getInstance(PreferenceManager.getDefaultSharedPreferences(this)).clearHistory()
    }

    override fun internalGetSharedAuthModel(): SharedAuthModel = SharedAuthModelImpl

    override fun internalGetIsSwitcherEnabled(): Boolean = false

    override fun internalGetDeviceType(): String = "android"

    override fun internalGetIsV2FeedsEnabled(): Boolean = false

    override fun internalGetOperatingSystem(): String = "Android"

    override fun internalGetDeepLinkHelper(): DeepLinkHelper = MobileDeepLinkHelper()

    override fun getStyleProvider(): StyleProvider = mobileStyleProvider

    /**
     * One manager serves the whole process, and it is built on the first call.
     */
    override fun getAnalyticsController(): AnalyticsManager? = mobileAnalyticsManager

    override fun getConcurrencyMonitoringAppId(): String? = null
}
