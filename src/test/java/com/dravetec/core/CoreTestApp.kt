package com.dravetec.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dravetec.core.analytics.controllers.AnalyticsManager
import com.dravetec.core.configurations.BaseMobileChannelConfiguration
import com.dravetec.core.configurations.CoreChannelConfiguration
import com.dravetec.core.configurations.DrawablesConfiguration
import com.dravetec.core.db.AmcnDatabase
import com.dravetec.core.model.auth.SharedAuthModel
import com.dravetec.core.styling.StyleProvider
import com.dravetec.core.styling.StylingManager
import com.dravetec.core.utils.DeepLinkHelper
import io.reactivex.Completable
import io.reactivex.Single
import contentserver.ContentServer
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.schedulers.Schedulers
import org.koin.core.context.stopKoin
import java.security.Security
import javax.net.ssl.SSLContext

/**
 * The core's start under test: AppClass for the one channel the stand-in server serves, with a
 * TV-provider sign-in state the tests set (auth) in place of the AccessEnabler's.
 */
class CoreTestApp : AppClass() {

    companion object {
        @JvmField
        val auth = TestAuthModel()

        /**
         * Starts the stand-in server (stubs/contentserver) and delivers main-thread results on the
         * calling thread. The server's TLS is the JDK's, whose handshake tables must be set up
         * before Robolectric's first-placed Conscrypt provider answers their key lookups.
         */
        @JvmStatic
        fun startContentServer() {
            val conscrypt = Security.getProviders().firstOrNull { it.name == "Conscrypt" }
            conscrypt?.let { Security.removeProvider(it.name) }
            try {
                SSLContext.getInstance("TLS", "SunJSSE").apply { init(null, null, null) }.createSSLEngine()
            } finally {
                conscrypt?.let { Security.insertProviderAt(it, 1) }
            }
            ContentServer.start()
            RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        }
    }

    override fun internalGetSharedAuthModel(): SharedAuthModel = auth
    override fun internalGetIsSwitcherEnabled() = false
    override fun internalGetDeviceType() = "android"
    override fun internalGetIsV2FeedsEnabled() = false
    override fun internalGetOperatingSystem() = "android"
    override fun internalGetDeepLinkHelper(): DeepLinkHelper? = null
    override fun getStyleProvider(): StyleProvider = throw UnsupportedOperationException()
    override val stylingManager: StylingManager get() = throw UnsupportedOperationException()
    override val channelConfig: CoreChannelConfiguration = object : BaseMobileChannelConfiguration() {
        override fun getChannel() = Channel.WeTV
        override fun isPremierStatusAllowed() = true
    }
    override val drawablesConfiguration = object : DrawablesConfiguration {
        override val defaultImageResId = 0
    }
    override fun getAnalyticsController(): AnalyticsManager? = null
    override fun getConcurrencyMonitoringAppId(): String? = null

    /** Robolectric ends each test's application here; the next test starts Koin and Room anew. */
    override fun onTerminate() {
        super.onTerminate()
        stopKoin()
        AmcnDatabase.INSTANCE?.close()
        AmcnDatabase.destroyDataBase()
    }

    class TestAuthModel : SharedAuthModel {
        override var isSignedIn = false
        override var isPremiere = false
        override var isAmcnPremiere = false
        override var isVoyager = false
        override var isAdobeSignedIn = false
        override var isTempPass = false
        override var userId: String? = null
        override var mvpdName: String? = null
        override val userMetaData: Map<String, String> = emptyMap()
        override val premierStatusChangedLiveData: LiveData<Boolean> = MutableLiveData()
        override val authState = "unauth"
        override val appState = "unauth"
        override fun updateUserMetaData(): Completable = Completable.complete()
        override fun logout(): Single<Boolean> = Single.just(true)
        override fun disablePurchases() {}
        override fun updatePremierStatus(): Single<Boolean> = Single.just(isPremiere)

        fun reset() {
            isSignedIn = false; isPremiere = false; isAmcnPremiere = false; isVoyager = false
            isAdobeSignedIn = false; isTempPass = false; userId = null; mvpdName = null
        }
    }
}
