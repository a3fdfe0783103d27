/*
 * Base screen for the mobile settings list. It styles the toolbar and title and shows posts
 * through a shared adapter whose clicks return here. Loading is shown in initViewModels.
 * onViewCreated then sets up the toolbar and attaches the adapter. setSettingsItems fills the
 * adapter, sets the logo and hides the loading screen. Subclasses supply the title font.
 */
package com.meltanix.mobile.ui.screens.settings

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.dravetec.core.AppClass
import com.dravetec.core.analytics.ConsentManager
import com.dravetec.core.analytics.controllers.AnalyticsManager
import com.dravetec.core.analytics.events.SettingsNavClick
import com.dravetec.core.analytics.events.SettingsSupportClick
import com.dravetec.core.extensions.loadImage
import com.dravetec.core.model.amcn.feeds.schema.Manifest
import com.dravetec.core.model.amcn.feeds.schema.Post
import com.dravetec.core.ui.fonts.CustomTextView
import com.dravetec.core.ui.fonts.FontCache
import com.meltanix.mobile.MobileAppClass
import com.meltanix.mobile.R
import com.meltanix.mobile.ui.basecomponents.BaseMobileFragment
import com.meltanix.mobile.ui.screens.settings.list.ColoredDividerItemDecoration
import com.meltanix.mobile.ui.screens.settings.list.SettingsMobileAdapter

abstract class BaseSettingsMobileFragment : BaseMobileFragment(), SettingsMobileAdapter.SettingItemClickListener {

    /**
     * Filled in onViewCreated from resources and sent as the EXTRA_EMAIL recipients when support
     * is tapped.
     */
    private var supportEmails = arrayOf<String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_mobile_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        MobileAppClass.uiAdaptersProvider?.let {
            it.provideColorsAdapter().setSettingsTitleTextColor(requireView().findViewById(R.id.tv_title))
        }
        supportEmails = arrayOf(getString(R.string.support_email))

        callManifestLoaded()
        restoreFromManifest()
    }

    override fun initViewModels() {
        super.initViewModels()
        showLoadingScreen(true)
    }

    override fun handleConfigError(e: Throwable) {
        showErrorFragment(e)
    }

    fun setSettingsItems(settingsItems: List<Post>) {
        settingsAdapter.setData(settingsItems)
        // This step sets the channel logo image: a bundled drawable when premier status is
        // allowed, otherwise the network branding logo URL.
        registerConnectivityReceiver()

        showLoadingScreen(false)
    }

    override fun onSettingItemClicked(post: Post) {
        AnalyticsManager.sendEvent(SettingsNavClick(post))
        getBaseActivity()?.navigateToActivity(post)
    }

    override fun onSupportClicked() {
        AnalyticsManager.sendEvent(SettingsSupportClick())
        val emailIntent = Intent()
        emailIntent.action = Intent.ACTION_SENDTO
        // A bare mailto: limits handlers to email apps, while the recipients travel in
        // EXTRA_EMAIL.
        emailIntent.data = Uri.parse("mailto:")
        emailIntent.putExtra(Intent.EXTRA_EMAIL, supportEmails)
        // The intent is started only when some activity can handle it, so a device with no email
        // app ignores the tap instead of throwing ActivityNotFoundException.
        if (emailIntent.resolveActivity(getBaseActivity()!!.packageManager) != null) {
            startActivity(emailIntent)
        }
    }

    override fun onAdvertisingTargetingClicked() {
        startActivityForResult(ConsentManager().loadPreferenceCenter(requireContext()), 58)
    }

    private fun callManifestLoaded() {
        getBaseActivity()?.setSupportActionBar(requireView().findViewById(R.id.toolbar))
        // The back arrow is shown and the action bar title is hidden, because tv_title displays
        // the screen title instead.
        getBaseActivity()?.supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
        }
        getBaseActivity()?.setNavigationIconColor()
        MobileAppClass.uiAdaptersProvider?.let {
            it.provideColorsAdapter()
                .setSettingToolbarColor(requireView().findViewById(R.id.toolbar))
        }
        // The arrow goes through the activity's back handling, so it behaves like the system back
        // key.
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { activity?.onBackPressed() }
        requireView().findViewById<View>(R.id.divider).setBackgroundColor(Color.parseColor(AppClass.getConfig().network?.networkBranding?.applicationControlsColors?.dividerColor))
    }

    private fun restoreFromManifest() {
        requireView().findViewById<RecyclerView>(R.id.rv_settings)?.let {
            // Uses the same branding divider colour as the toolbar divider.
            it.addItemDecoration(ColoredDividerItemDecoration(requireContext(), Color.parseColor(AppClass.getConfig().network?.networkBranding?.applicationControlsColors?.dividerColor), 1f))
            it.adapter = settingsAdapter
        }
    }


    private fun registerConnectivityReceiver() {
        view?.findViewById<ImageView>(R.id.channelLogo)?.let {
            if (AppClass.getChannelConfiguration().isPremierStatusAllowed) {
                it.setImageResource(R.drawable.ic_amc_logo)
            } else {
                it.loadImage(AppClass.getConfig().network?.networkBranding?.imageLogo ?: "")
            }
        }
    }

    open fun getScreenTitle(): String = ""

    abstract fun getTitleFontType(): String

    /**
     * The title argument defaults to getScreenTitle(). Only when it is empty does the module's
     * display title apply, and with no module the text is empty. For example, a subclass returning
     * "" with a module titled Account shows Account.
     */
    protected fun setScreenTitle(module: Manifest.Module? = null, title: String = getScreenTitle()) {

        view?.findViewById<CustomTextView>(R.id.tv_title)?.let {
            if (AppClass.getChannelConfiguration().isPremierStatusAllowed) {
                // Premier channels use the subclass font, while others keep the layout's typeface.
                it.typeface = FontCache.getTypeface(getTitleFontType(), getBaseActivity())
            }
            it.text = title.ifEmpty { module?.display?.title ?: "" }

            MobileAppClass.uiAdaptersProvider?.let { uiAdaptersProvider ->
                uiAdaptersProvider.provideColorsAdapter()
                    .setSettingsTitleColor(requireView().findViewById(R.id.tv_title))
            }
        }
    }

    /**
     * The adapter is created on first use, by whichever of restoreFromManifest or setSettingsItems
     * touches it first. Both share this one instance, so data set before the adapter is attached
     * still shows.
     */
    protected val settingsAdapter: SettingsMobileAdapter by lazy {
        SettingsMobileAdapter(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
