/*
 * Shows one tab of a show page as a grid of episodes or extras, with an optional season picker and
 * per-episode download buttons. onCreate reads the tab, show, branding and layout keys from the
 * arguments built by newInstance, and onAttach requires the host to be a PickerListener. loadData
 * may first wait on a feature flag, then defaultLoadData either loads the tab request directly or
 * goes through the picker's seasons, where each selection reloads the grid. Download taps resolve
 * a stream URL and hand it to DownloadEngine with this fragment as the queue listener, whose
 * onSuccess and onFailure clear the episode's in-progress state.
 */
package com.meltanix.mobile.ui.screens.show

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.dravetec.core.AmcThrowable
import com.dravetec.core.AppClass
import com.dravetec.core.adobe.AdobeHelper
import com.dravetec.core.adobe.SharedAuthModelImpl
import com.dravetec.core.analytics.controllers.AnalyticsManager
import com.dravetec.core.analytics.events.SeasonDropdownExpand
import com.dravetec.core.api.videourl.VideoUrl
import com.dravetec.core.model.amcn.feeds.schema.AmcnFieldShowBranding
import com.dravetec.core.model.amcn.feeds.schema.Post
import com.dravetec.core.model.optimizely.OptimizelyModelImpl
import com.dravetec.core.utils.Util
import com.dravetec.downloads.DownloadEngine
import com.dravetec.downloads.listeners.AddToQueueListener
import com.meltanix.mobile.MobileAppClass
import com.meltanix.mobile.R
import com.meltanix.mobile.model.downloads.DownloadedItem
import com.meltanix.mobile.ui.basecomponents.BaseContentFragment
import com.meltanix.mobile.ui.basecomponents.GridSpacingItemDecoration
import com.meltanix.mobile.ui.basecomponents.overlay.BaseMobilePickerFragment
import com.meltanix.mobile.ui.screens.downloads.DownloadOptionsDialog
import com.meltanix.mobile.ui.screens.downloads.controls.DownloadImageButton
import com.meltanix.mobile.ui.screens.signin.SignInMobileActivity
import com.meltanix.mobile.ui.screens.signin.SignInTabletActivity
import com.meltanix.mobile.ui.utils.DownloadUtils
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_page_episodes.*

class ShowNewMobilePageFragment : BaseContentFragment(), AddToQueueListener,
    BaseMobilePickerFragment.ItemSelectListener<Post>,
    EpisodeClickListener, InformMessageClickListener {

    var tabPost: Post? = null
    var showPost: Post? = null
    var tabBranding: AmcnFieldShowBranding? = null
    var layoutKey: String? = ""
    var additionalLayoutKey: String? = ""

    // Survives view recreation, so initViewModels reselects the last season instead of the first.
    private var pickedSeason: Post? = null
    // Seasons offered by the picker dialog, taken from tabPost.itemsForPicker; empty unless
    // pageWithPicker.
    private var pickersPosts = arrayListOf<Post>()
    private var errorDialog: AlertDialog? = null
    private var episodesMobileAdapter: EpisodesMobileAdapter? = null
    var pickerListener: PickerListener? = null
    var pageWithPicker = false
    // When true, each successful load appends one synthetic post of type "inform_message" after
    // the episodes.
    private var informMessageEnabled = false
    // Held only for the feature-flag lookup so onDestroyView can cancel it.
    private var featureFlagDisposable: Disposable? = null

    private fun initViewModels() {
        // With no seasons the page shows the no-content error instead of an empty grid.
        if (pickersPosts.isNotEmpty()) {
            pickedSeason?.let {
                onItemSelected(it)
            } ?: onItemSelected(pickersPosts[0])
        } else {
            showErrorFragment(Throwable(getString(R.string.no_content_available_error_message)))
        }
    }

    // Called for the initial season and by SeasonsMobileDialogFragment; clears the grid, then
    // loads the season's request. A null item still overwrites pickedSeason, but the host's
    // PickerListener is told only about non-null items.
    override fun onItemSelected(item: Post?) {
        item?.let {
            pickerListener?.onItemChanged(it)
        }
        pickedSeason = item
        sendScreenEventForPost(pickedSeason)
        applySeasonStyling(item)

        // Empties the current adapter at once so old episodes don't linger while the new season
        // loads; a fresh adapter replaces it on success.
        episodesMobileAdapter?.let {
            it.clear()
            it.notifyDataSetChanged()
        }

        isDataLoaded = false
        pickedSeason?.request?.let { request ->
            loadContent(request)
                .subscribe({ metaData ->
                    logoutPremierUser()
                    episodesMobileAdapter?.let {
                        isDataLoaded = true

                        it.addAll(metaData.posts)

                        if (informMessageEnabled) {
                            val informPost = Post(postType = "inform_message")

                            it.add(informPost)
                        }

                        it.notifyDataSetChanged()
                    }
                }, { t ->
                    showErrorFragment(t)
                })?.let {
                    // A subscription means loading is under way, so the empty-state error below is
                    // skipped; it is reached only when the season has no request or no
                    // subscription is returned.
                    return
                }
        }

        showErrorFragment(AmcThrowable(getString(R.string.list_empty_state)))
    }

    // Builds a new EpisodesMobileAdapter from the current entitlements and attaches it to
    // rvEpisodes, so every successful load starts from a new adapter.
    private fun logoutPremierUser() {
        val positions = SharedAuthModelImpl.entitlements
        episodesMobileAdapter =
            EpisodesMobileAdapter(tabBranding, positions, additionalLayoutKey, this, this)
        rvEpisodes?.adapter = episodesMobileAdapter
    }

    override fun loadData() {
        val selectedPost = getSelectedPost()
        val showName = selectedPost?.meta?.amcnFieldRelationShowName

        // The episodes tab of this show may append an "unavailable" message, controlled by a feature flag
        if (showName == "better-call-saul") {
            if (tabPost?.title == EPISODES_TAB_TITLE) {
                val channelConfiguration = AppClass.getChannelConfiguration()
                val feature =
                    channelConfiguration.betterCallSaulUnavailableMessageFeature
                if (feature != null) {
                    // Both the result and the error path call defaultLoadData, so the page loads
                    // once the flag answers; a flag error counts as disabled.
                    val enabled = OptimizelyModelImpl.isFeatureEnabled(feature).subscribe({
                        informMessageEnabled = it
                        defaultLoadData()
                    }, {
                        it.printStackTrace()
                        informMessageEnabled = false
                        defaultLoadData()
                    })
                    featureFlagDisposable = enabled
                    // Loading is left to the subscription callbacks; without a subscription, or
                    // with no flag configured, loading falls through unconditionally.
                    if (enabled != null) return
                }
                defaultLoadData()
                return
            }
        }

        defaultLoadData()
    }

    private fun defaultLoadData() {

        // pageWithPicker was fixed in onCreate from whether the tab has picker items.
        if (pageWithPicker) {
            tvSeasonShow.visibility = View.VISIBLE
            pickersPosts = tabPost?.itemsForPicker as ArrayList<Post>
            initViewModels()
        } else {
            tvSeasonShow.visibility = View.GONE
            // Without a picker, a load error is only printed and the grid stays empty, unlike the
            // picker path, which shows an error fragment.
            tabPost?.request?.let {
                loadContent(it)
                    .subscribe({ metaData ->
                        logoutPremierUser()
                        episodesMobileAdapter?.also { ad ->
                            ad.clear()
                            isDataLoaded = true
                            ad.addAll(metaData.posts)

                            if (informMessageEnabled) {
                                val informPost = Post(postType = "inform_message")

                                ad.add(informPost)
                            }

                            ad.notifyDataSetChanged()
                        }
                    }, { e ->
                        e.printStackTrace()
                    })
            }
        }
    }

    private fun applySeasonStyling(post: Post?) {
        MobileAppClass.uiAdaptersProvider.provideColorsAdapter()
            .setShowSeasonTextViewColor(tvSeasonShow)
        // Season label text comes from the post's "slot_1" field under layoutKey, with an empty
        // fallback.
        Util.setTextValue(tvSeasonShow, post, layoutKey, "slot_1", "")
        MobileAppClass.uiAdaptersProvider.provideColorsAdapter()
            .setShowSeasonArrowColor(tvSeasonShow, getSelectedPost())
    }

    override fun onEpisodeClicked(post: Post?) {
        val bundle = Bundle()
        bundle.putSerializable(TAB_BRANDING, tabBranding)
        bundle.putSerializable(SHOW_POST, post)

        // Season posts open the extras screen with no bundle; any other type navigates by its own
        // postType, carrying the branding and the post.
        if (post?.postType.equals("season", false)) {
            getBaseActivity()?.navigateToActivity(
                post,
                "extras"
            )
        } else {
            getBaseActivity()?.navigateToActivity(post, post?.postType, bundle)
        }
    }

    override fun onDownloadEpisodeClicked(
        b: Post?,
        downloadImageButton: DownloadImageButton?
    ) {
        val postPid = Util.getPostPid(b)

        val assetDownloadStatus = DownloadEngine.getInstance(AppClass.get()).getAssetDownloadStatus(postPid)

        // An asset with no pid cannot be tracked by the download engine, so the tap is ignored.
        if (postPid.isEmpty()) {
            return
        }

        // A passively logged-out user is sent to the tablet or phone sign-in screen instead of
        // downloading.
        if (AdobeHelper.isUserPassivelyLoggedOut()) {
            val intent = if (MobileAppClass.isTablet()) {
                Intent(context, SignInTabletActivity::class.java)
            } else {
                Intent(
                    context,
                    SignInMobileActivity::class.java
                )
            }

            startActivityForResult(intent, 42)
            return
        }

        downloadImageButton?.let {
            // State 4 marks a request already in flight (it is set just below before fetching), so
            // repeated taps don't start a second download.
            if (it.state == 4) return
        }

        // Any non-zero status means the engine already knows this asset, so the user gets options
        // for it instead of a new download.
        if (assetDownloadStatus != 0) {
            DownloadOptionsDialog.newInstance(b).show(childFragmentManager, null)
        } else {
            downloadImageButton?.setState(4)
            val videoUrl = VideoUrl()
            // Resolves the stream for the attached post when one exists, otherwise the post
            // itself; the subscription is registered through addDisposable.
            addDisposable(videoUrl.getStreamDownloadableUrlObservable(b?.attached ?: b)
                .subscribeOn(Schedulers.newThread()) // subscribe on a new thread
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ videoStream ->
                    val url = videoStream.streamUrl
                    val downloadedItem = DownloadedItem()
                    downloadedItem.post = b
                    downloadedItem.licenseUrl = videoStream.licenseUrl
                    // A missing expiration is passed to DownloadUtils as 0.
                    val expirationDate: Long =
                        DownloadUtils.getExpirationDate(videoUrl.videoData.expirationDate ?: 0L)
                    // The post and license URL are serialized to JSON and stored with the download
                    // as its metadata.
                    val json: String = Gson().toJson(downloadedItem)
                    DownloadEngine.getInstance(AppClass.get())
                        .downloadDash(
                            url,
                            Util.getPostPid(b),
                            json,
                            expirationDate,
                            this
                        )
                }, {
                    showDownloadErrorDialog(it.message)
                    // Resets the button's processing state so the user can try again.
                    removeEpisodeFromDownloadState(postPid)
                })
            )
        }
    }

    // A null message falls back to the generic download error text.
    private fun showDownloadErrorDialog(message: String?) {
        val msgText = message ?: getString(R.string.download_general_error_msg)
        // Only one error dialog is shown at a time; later errors are dropped while it is open.
        if (errorDialog != null && errorDialog!!.isShowing) {
            return
        }
        getBaseActivity()?.let { activity ->
            errorDialog = AlertDialog.Builder(activity, R.style.DownloadInfoDialog)
                .setTitle(R.string.download_error_title)
                .setMessage(msgText)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
    }

    // Posts to the UI thread so engine callbacks and Rx error handlers can both call it; nothing
    // happens when there is no adapter or activity.
    private fun removeEpisodeFromDownloadState(assetId: String) {
        episodesMobileAdapter?.let { adapter ->
            getBaseActivity()?.runOnUiThread {
                adapter.clearEpisodeFromDownloadProcessing(assetId)
            }
        }
    }

    override fun onSuccess(assetId: String?) {
        assetId?.let {
            removeEpisodeFromDownloadState(it)
        }
    }

    // A null assetId is ignored entirely, including the error dialog.
    override fun onFailure(assetId: String?) {
        assetId?.let {
            removeEpisodeFromDownloadState(it)
            showDownloadErrorDialog(getString(R.string.download_general_error_msg))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The dialog gets the current seasons and selection and reports picks back through
        // onItemSelected.
        tvSeasonShow.setOnClickListener {
            AnalyticsManager.sendEvent(SeasonDropdownExpand(pickedSeason))
            val seasonsMobileDialogFragment =
                SeasonsMobileDialogFragment.newInstance(pickersPosts, pickedSeason, layoutKey)
            seasonsMobileDialogFragment.setOnItemSelectListener(this)
            seasonsMobileDialogFragment.show(childFragmentManager, "seasons_dialog")
        }

        val spanCount = resources.getInteger(R.integer.show_details_span_count)
        val spacing = resources.getDimensionPixelSize(R.dimen.mobile_show_details_item_spacing)
        // Added on every view creation, with spacing applied to the outer edges too.
        rvEpisodes.addItemDecoration(GridSpacingItemDecoration(spanCount, spacing, true))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_page_episodes, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // Argument keys match newInstance; the casts assume all three serializables were
            // supplied.
            tabPost = it.getSerializable(TAB_POST) as Post
            showPost = it.getSerializable(SHOW_POST) as Post
            tabBranding = it.getSerializable(TAB_BRANDING) as AmcnFieldShowBranding
            layoutKey = it.getString(LAYOUT_KEY)
            additionalLayoutKey = it.getString(ADDITIONAL_LAYOUT_KEY)
        }
        tabPost?.let {
            // A null or empty picker list means a single, picker-less list.
            pageWithPicker = it.itemsForPicker?.isNotEmpty() ?: false
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws if the host activity does not implement PickerListener.
        pickerListener = context as PickerListener
    }

    override fun onDetach() {
        super.onDetach()
        pickerListener = null
    }

    override fun onResume() {
        super.onResume()

        // Extras tabs report the show post; season tabs report the selected season, which is still
        // null before the first selection.
        val content = if (getScreenName() == "extras_list") showPost else pickedSeason
        sendScreenEventForPost(content)
    }

    override fun getScreenName(): String {
        // Any tab whose post type is not "extras" is treated as a season list.
        return if (tabPost?.postType == "extras") {
            "extras_list"
        } else {
            "season"
        }
    }

    override fun onDestroyView() {
        // Cancels a pending flag lookup so its callback cannot run defaultLoadData against a
        // destroyed view.
        featureFlagDisposable?.dispose()
        featureFlagDisposable = null
        super.onDestroyView()
    }

    override fun onInformMessageClick() {}

    companion object {
        const val TAB_POST = "tab_post"
        const val SHOW_POST = "show_post"
        const val TAB_BRANDING = "branding"
        const val LAYOUT_KEY = "layout_key"
        const val ADDITIONAL_LAYOUT_KEY = "additional_layout_key"
        const val EPISODES_TAB_TITLE = "Episodes"

        /**
         * showAndSeasonPostContent is stored under SHOW_POST and read back in onCreate as
         * showPost.
         */
        fun newInstance(
            tabPost: Post?,
            tabBranding: AmcnFieldShowBranding?,
            layoutKey: String?,
            additionalLayoutKey: String?,
            showAndSeasonPostContent: Post?
        ): ShowNewMobilePageFragment {
            val fragment = ShowNewMobilePageFragment()
            val args = Bundle()

            args.putSerializable(TAB_POST, tabPost)
            args.putSerializable(SHOW_POST, showAndSeasonPostContent)
            args.putSerializable(TAB_BRANDING, tabBranding)
            args.putString(LAYOUT_KEY, layoutKey)
            args.putString(ADDITIONAL_LAYOUT_KEY, additionalLayoutKey)

            fragment.arguments = args
            return fragment
        }
    }
}
