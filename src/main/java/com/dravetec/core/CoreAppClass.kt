/*
 * An abstract Application base class that holds process-wide state in its companion and sets up
 * Koin dependency injection for the app. Constructing the instance stores it statically and caches
 * the device type, env switcher flag and V2 feeds flag from subclass hooks. onCreate then starts
 * Koin with the two built-in modules plus any subclass modules, and after that reads the app
 * version. setConfig publishes the feeds config statically and hands it to the analytics
 * controller, and onSplashStarted resolves the mParticle wrapper from Koin, so it only works once
 * onCreate has run.
 */
package com.dravetec.core

import android.app.Application
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.text.TextUtils
import com.dravetec.core.analytics.base.AmcDefAttributesProvider
import com.dravetec.core.analytics.base.BaseAnalyticsController
import com.dravetec.core.analytics.base.DefAttributesProvider
import com.dravetec.core.analytics.controllers.AnalyticsManager
import com.dravetec.core.analytics.controllers.SingleAnalyticsController
import com.dravetec.core.analytics.mparticle.MParticleAnalytics
import com.dravetec.core.analytics.mparticle.MParticleAnalyticsImpl
import com.dravetec.core.analytics.mparticle.MParticleWrapper
import com.dravetec.core.configurations.CoreChannelConfiguration
import com.dravetec.core.configurations.DrawablesConfiguration
import com.dravetec.core.data.prefs.AmcnPrefs
import com.dravetec.core.data.prefs.AmcnPrefsImpl
import com.dravetec.core.db.AmcnDatabase
import com.dravetec.core.db.RecentlyWatchedRepository
import com.dravetec.core.extensions.getVersion
import com.dravetec.core.extensions.models.AndroidExtensionsModel
import com.dravetec.core.extensions.models.AndroidExtensionsModelImpl
import com.dravetec.core.model.amcn.Environment
import com.dravetec.core.model.amcn.content_compiler.ContentCompilerRepository
import com.dravetec.core.model.amcn.content_compiler.ContentCompilerRepositoryImpl
import com.dravetec.core.model.amcn.feeds.AmcnFeedsModel
import com.dravetec.core.model.amcn.feeds.AmcnFeedsModelImpl
import com.dravetec.core.model.amcn.feeds.schema.config.Config
import com.dravetec.core.model.amcn.um.UmModelImpl
import com.dravetec.core.model.auth.SharedAuthModel
import com.dravetec.core.model.databuf.DataBufModel
import com.dravetec.core.model.databuf.DataBufModelImpl
import com.dravetec.core.model.irs.IRSModel
import com.dravetec.core.model.irs.IRSModelImpl
import com.dravetec.core.model.optimizely.OptimizelyModel
import com.dravetec.core.model.optimizely.OptimizelyModelImpl
import com.dravetec.core.styling.StyleProvider
import com.dravetec.core.styling.StylingManager
import com.dravetec.core.utils.Logger
import com.dravetec.core.utils.Util
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.module.Module
import org.koin.dsl.module

@Suppress("MemberVisibilityCanBePrivate", "unused")
abstract class CoreAppClass : Application() {

    companion object {
        /**
         * Assigned in the init block, so get() and getSharedAuthModel() throw
         * UninitializedPropertyAccessException if called before any subclass instance has been
         * constructed.
         */
        private lateinit var appClassInstance: CoreAppClass

        @JvmField
        var AUTHZ_ERROR_MESSAGE = ""

        private var ipAddress = ""

        protected var sDeviceType = ""

        @JvmStatic
        fun isEnvSwitcherEnabled(): Boolean {
            return isEnvSwitcherEnabled
        }

        @JvmStatic
        fun getSharedAuthModel(): SharedAuthModel {
            return appClassInstance.internalGetSharedAuthModel()
        }

        /**
         * The JvmName is needed because the default getter would have the same JVM signature as
         * getSharedAuthModel() above, and the class would not compile with the clash.
         */
        val sharedAuthModel: SharedAuthModel
            @JvmName("sharedAuthModel") get() = getSharedAuthModel()

        var isV2FeedsEnabled: Boolean
            get() {
                return sIsV2FeedsEnabled
            }

            set(value) {
                sIsV2FeedsEnabled = value
            }

        var isContentCompilerEnabled = false

        fun isKindleDevice(): Boolean {
            // Matches any device type that contains "kindle" (case-sensitive), unlike the exact
            // equality checks used for Android TV and Fire TV.
            return sDeviceType.contains(other = "kindle")
        }

        fun isAndroidTV(): Boolean {
            return sDeviceType == "androidtv"
        }

        fun isFireTV(): Boolean {
            return sDeviceType == "firetv"
        }

        val deviceType: String
            /**
             * Renamed for the same JVM signature clash with getDeviceType() below.
             */
            @JvmName("deviceType") get() = sDeviceType

        fun getDeviceType(): String = sDeviceType

        internal fun setIp(ip: String) {
            ipAddress = ip
        }

        /**
         * Looks the address up lazily and caches it; an empty result from Util.getIPAddress is
         * looked up again on the next call, and a value passed to setIp skips the lookup.
         */
        fun getIpAddress(): String {
            if (TextUtils.isEmpty(ipAddress)) {
                ipAddress = Util.getIPAddress()
            }
            var ip = ipAddress
            Logger.d(tag = Companion::class.java.simpleName, message = "Current ip address is = $ip")

            return ip
        }

        fun get(): CoreAppClass = appClassInstance
        private var isEnvSwitcherEnabled = false

        /**
         * The Environment that we are currently in, by default it is PROD.
         */
        var environment = Environment.prod
        private var sUmEnvironment = Environment.prod
        private var sIsV2FeedsEnabled : Boolean = false

        /**
         * Only over-rides the UM Environment. No other environment is affected.
         */
        var umEnvironment
            get() = sUmEnvironment
            set(value) {
                sUmEnvironment = value

                // Dispose the current instance of UmModelImpl so that the next
                // time we call UmModelImpl it will use the updated env.
                UmModelImpl.invalidate()
            }

        fun getConfig(): Config? = sConfig

        /**
         * Renamed so it does not clash with getConfig() on the JVM.
         */
        val config: Config?
            @JvmName("config") get() = sConfig

        protected var sConfig: Config? = null
    }

    /**
     * Runs inside the superclass constructor, so these overridden hooks execute before the
     * subclass's own property initializers and must not read subclass fields set in its
     * constructor.
     */
    init {
        appClassInstance = this
        isEnvSwitcherEnabled = internalGetIsSwitcherEnabled()
        sDeviceType = internalGetDeviceType()
        sIsV2FeedsEnabled = internalGetIsV2FeedsEnabled()
    }

    /**
     * Also computed during construction, after the init block because it is declared later, so the
     * same restriction applies to internalGetOperatingSystem.
     */
    val operatingSystem = internalGetOperatingSystem()

    /**
     * DI module with the models, repositories and analytics.
     */
    private val diModels: Module = module {
        //declare your models or repositories here

        single<DataBufModel> { DataBufModelImpl }

        single<IRSModel> { IRSModelImpl }

        // The lambda runs on first resolution, so the subclass hook is called at that point rather
        // than when the module is built.
        single<SharedAuthModel> { getSharedAuthModel() }

        single<OptimizelyModel> { OptimizelyModelImpl }

        single<AmcnFeedsModel> { AmcnFeedsModelImpl }

        single<DefAttributesProvider> { AmcDefAttributesProvider() }

        single<MParticleAnalytics> {
            // Resolved from the DefAttributesProvider single declared just above.
            val defAttributesProvider: DefAttributesProvider = get()
            MParticleAnalyticsImpl(defAttributesProvider)
        }

        single<BaseAnalyticsController> {
            SingleAnalyticsController(
                    get<MParticleAnalytics>()
            )
        }

        // Returns the MParticleAnalytics single, so the wrapper and the analytics interface share
        // one instance.
        single<MParticleWrapper> { get<MParticleAnalytics>() }

        single<StyleProvider> { getStyleProvider() }

        single<StylingManager> { stylingManager }

        single<ContentCompilerRepository> { ContentCompilerRepositoryImpl }

        single<RecentlyWatchedRepository> { RecentlyWatchedRepository() }

        // Reads sConfig when the dependency is first resolved, so a config passed to setConfig
        // after that is not seen through this definition.
        single<Config?> { sConfig }

        single<CoreChannelConfiguration> { channelConfig }
    }

    private val diAndroidComponents = module {

        single<CoreAppClass> { appClassInstance }

        single<AndroidExtensionsModel> { AndroidExtensionsModelImpl }

        // Throws NullPointerException on first resolution if the database factory returns null.
        single<AmcnDatabase> { AmcnDatabase.getAmcnDatabase(this@CoreAppClass)!! }

        single<SharedPreferences> { PreferenceManager.getDefaultSharedPreferences(this@CoreAppClass) }

        // get() supplies the default SharedPreferences defined above.
        single<AmcnPrefs>{ AmcnPrefsImpl(get()) }
    }

    /**
     * Assigned in onCreate after Koin starts, so reading it earlier throws.
     */
    lateinit var version: String

    protected open fun internalGetKoinModules(): List<Module> = emptyList()

    protected abstract fun internalGetSharedAuthModel(): SharedAuthModel

    protected abstract fun internalGetIsSwitcherEnabled(): Boolean

    protected abstract fun internalGetDeviceType() : String

    protected abstract fun internalGetIsV2FeedsEnabled(): Boolean

    protected abstract fun internalGetOperatingSystem() : String

    override fun onCreate() {
        super.onCreate()
        // Must run before anything resolves from Koin, including initMParticle via
        // onSplashStarted.
        startKoinDI()

        version = packageManager.getVersion()
    }

    private fun startKoinDI() {
        startKoin {
            androidContext(this@CoreAppClass)
            // The built-in modules are listed first and any subclass modules are appended after
            // them.
            val modules = mutableListOf(diModels, diAndroidComponents)
            modules.addAll(internalGetKoinModules())
            modules(modules)
        }
    }

    fun onSplashStarted() {
        initMParticle()
    }

    /**
     * The config is stored even when the subclass returns no analytics controller; the forward is
     * then skipped.
     */
    open fun setConfig(config: Config) {
        sConfig = config
        getAnalyticsController()?.setConfig(config)
    }

    /**
     * Calls internalGetIsSwitcherEnabled again instead of using the value cached in the companion
     * during construction.
     */
    private fun initMParticle() = getKoin().rootScope.get<MParticleWrapper>().initMParticleSdk(
            this,
            channelConfig.analyticsCredentials,
            internalGetIsSwitcherEnabled()
    )

    /**
     * Returns the channel relevant styling provider
     */
    abstract fun getStyleProvider(): StyleProvider
    /**
     * Read lazily by the StylingManager single, so it only has to be ready when that dependency is
     * first resolved.
     */
    abstract val stylingManager: StylingManager

    /**
     * Used both by the CoreChannelConfiguration single and for the analytics credentials passed to
     * mParticle.
     */
    abstract val channelConfig: CoreChannelConfiguration
    abstract val drawablesConfiguration: DrawablesConfiguration
    /**
     * A null return makes setConfig skip forwarding the config to analytics.
     */
    abstract fun getAnalyticsController(): AnalyticsManager?
    abstract fun getConcurrencyMonitoringAppId(): String?
}
