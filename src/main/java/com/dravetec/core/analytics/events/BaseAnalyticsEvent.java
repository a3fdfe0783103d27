/*
 * Defines the common shape of an analytics event: a category, action and label chosen from fixed
 * enums, an optional post, and two string maps that subclasses fill through the protected add
 * methods. Listeners read the event through string getters: category and action give the enum
 * constant name, and label gives its stored text. Equality and hashing cover the three strings and
 * both maps but not the post, so events about different posts with otherwise equal fields compare
 * equal.
 */
package com.dravetec.core.analytics.events;

import com.dravetec.core.analytics.CustomDimensions;
import com.dravetec.core.model.amcn.feeds.schema.Post;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Base analytics event implementation that holds event information (category/action/label).
 */
public class BaseAnalyticsEvent {

    public enum Category {
        adobepass, search, mvpd_auth, amcp_upsell,
        top_nav, settings_nav, get_new_code, clear_history, closed_captions, nielsen,
        voice_command, login_help_overlay, account, complete_profile_page, amcp_sign_up_confirmation,
        account_sign_up_page, account_sign_in_page, amcp_join, swimlane, amcp_more_info_page,
        popup, hamburger, show_page, livestream_page, movie_page, chromecast, download_video,
        livestream_landing_page, amcp_faq_page, welcome_page, welcome_auth_page, irs_init,
        home_page, mvpd_voyager_prompt, settings, banner
    }

    public enum Action {
        login, logout, focus, prompt_login,
        click, click_tab, vsk_location, subscribe, upgrade_error, sign_up, sign_in, forgot_password, started_typing,
        none,
        load, swipe, open_click, open_swipe, close_click, close_swipe,
        expand, chromecast, download_video, check, uncheck, swipe_left, swipe_right, complete_profile
    }

    /**
     * Each constant carries the text that is reported, which can differ from the constant name;
     * for example NAV_SIGN_IN reports "nav:signin" and RECEIVER_CAST_START reports
     * "onReceiverCastStart".
     */
    public enum Label {
        EMPTY(""), ACTIVE("active"), PASSIVE("passive"), NAV_SIGN_IN("nav:signin"), VIDEO_PLAY_BUTTON("video:playbutton"),
        NAV_MAIN_SCREEN("nav:mainscreen"), SEARCH("search"), SEARCH_SHOW("search_show"), SEARCH_VIDEO("search_video"),
        AMC_PREMIERE("amc_premiere"), ACCOUNT("account"), SUPPORT("support"), CLEAR_VIEWING_HISTORY("clear_viewing_history"),
        CLOSED_CAPTIONS("closed_captions"), VSK_DIRECTIVE("vsk_directive"), ABOUT_NIELSEN("about_nielsen"),
        ADVERTISING_TARGETING("advertising_targeting"), LEGAL("legal"), ABOUT_AMC("about_amc"), HELP("help"),
        NEED_HELP("need_help"), CC_ON("cc_on"), CC_OFF("cc_off"), OPT_IN("opt_in"), OPT_OUT("opt_out"),
        SIGN_IN("sign_in"), SIGN_OUT("sign_out"), SEASON_DROPDOWN("season_dropdown"), INFO("info"),
        FILTER("filter"), SCHEDULE("schedule"), MOVIE_DROPDOWN("movie_dropdown"), DOWNLOAD_VIDEO("DownloadVideo"),
        NONE("none"), WATCH_LIVE("watch_live"), CLOSE_BUTTON("close_button"), GOT_IT(
                "got_it"), FAQ("faq"), SUCCESS("success"), ERROR("error"),
        FIRST_NAME("first_name"), LAST_NAME("last_name"), ZIP("zip"), ACCEPT("accept"), CANCEL("cancel"), EMAIL("email"), PASSWORD("password"),
        X_BUTTON("x_button"), LEARN_MORE("learn_more"), SUBSCRIBE_NOW("subscribe_now"), TERMS("terms"), nav_amcp_more_info_page("nav:amcp_more_info_page"),
        nav_settings_page("nav:settings_page"), nav_learn_more("nav:learn_more"),nav_seasonpage("nav:seasonpage"),
        nav_top_nav("nav:top_nav"), nav_amcp_faq_page("nav:faq"), nav_settings("nav:settings"), nav_authentication("nav:authentication"), nav_videopage("nav:videopage"), nav_hamburger("nav:hamburger"),
        back_to_account("back_to_account"), amcp_unavailable("amcp_unavailable"), success("success"), nav_premiere_page("nav:premierepage"),
        RECEIVER_CAST_START("onReceiverCastStart"), RECEIVER_CAST_EXIT("onReceiverCastExit"), subscriber_sign_in("subscriber_sign_in"), subscribe_now("subscribe_now"),
        search_all_providers("search_all_providers"), mvpd("mvpd"), tv_provider_sign_in("tv_provider_sign_in"),
        CONTENT_AVAILABILITY_UPSELL_CLICK("nav:contentavailability"), TTL("TTL"), CRASH("crash"),
        OTHER("miscellaneous"),
        cta("cta");
        /**
         * Several constants share a text, such as SUCCESS and success or SUBSCRIBE_NOW and
         * subscribe_now; because equals compares the text, events using either constant of such a
         * pair compare equal.
         */
        private String name;

        Label(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private Category mCategory;
    private Action mAction;
    private Label mLabel;
    /**
     * May be null; subclasses can read it directly, and getRelativeUrl checks it before use.
     */
    protected Post mSelectedPost;

    /**
     * Subclasses fill these maps through addAdditionalParam and addCampaignParams, but the getters
     * hand out these same map objects rather than copies, so callers that change a returned map
     * change the event.
     */
    private Map<CustomDimensions, String> additionalParams = new HashMap<>();
    private Map<String, String> campaignParams = new HashMap<>();

    /**
     * Protected, so events are built by subclasses; category, action and label must be non-null
     * because the getters, equals, hashCode and toString dereference them.
     */
    protected BaseAnalyticsEvent(Category category, Action action, Label label, Post selectedPost) {
        mCategory = category;
        mAction = action;
        mLabel = label;
        this.mSelectedPost = selectedPost;
    }

    /**
     *
     * @return category of the event
     */
    public String getCategory() {
        // Uses the enum constant name, so Category.top_nav yields "top_nav".
        return mCategory.name();
    }

    /**
     *
     * @return action of the event
     */
    public String getAction() {
        return mAction.name();
    }

    /**
     *
     * @return label of the event
     */
    public String getLabel() {
        // Unlike category and action, the label goes through getName, so Label.CC_ON yields
        // "cc_on" rather than its constant name.
        return mLabel.getName();
    }

    /**
     * Get post associated with the event.
     * @return post associated with the event
     */
    public Post getSelectedPost() {
        return  mSelectedPost;
    }

    /**
     * Final, so subclasses cannot change how dimensions are stored; a second call with the same
     * key overwrites the first value.
     */
    protected final void addAdditionalParam(CustomDimensions key, String value) {
        additionalParams.put(key, value);
    }

    public Map<CustomDimensions, String> getAdditionalParams() {
        return additionalParams;
    }

    public Map<String, String> getCampaignParams() {
        return campaignParams;
    }

    /**
     * Copies every entry of params into the event's map; keys already present take the new values.
     */
    protected void addCampaignParams(Map<String, String> params) {
        campaignParams.putAll(params);
    }

    public String getRelativeUrl(){
        // Falls back to "none" when there is no post, no meta, or the relative permalink is null
        // or empty, so callers always get a non-null string.
        if (mSelectedPost != null && mSelectedPost.getMeta() != null && mSelectedPost.getMeta().getAmcnFieldPermalinkRelative() != null && !mSelectedPost.getMeta().getAmcnFieldPermalinkRelative().isEmpty()) {
            return mSelectedPost.getMeta().getAmcnFieldPermalinkRelative();
        } else {
            return "none";
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        // Exact class comparison means an instance of one subclass never equals an instance of a
        // different subclass, even with the same fields.
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        } else {
            final BaseAnalyticsEvent that = (BaseAnalyticsEvent) obj;
            // The maps are compared by content, so two events built separately with the same
            // params compare equal.
            return (this.getCategory().equals(that.getCategory()))
                    && (this.getAction().equals(that.getAction()))
                    && (this.getLabel().equals(that.getLabel()))
                    && (this.getAdditionalParams().equals(that.getAdditionalParams()))
                    && (this.getCampaignParams().equals(that.getCampaignParams()));
        }
    }

    @Override
    public int hashCode() {
        // Uses the same five values as equals, so equal events have equal hashes; because the maps
        // are included, the hash changes whenever a param is added after the event was stored in a
        // hashed collection.
        return Objects.hash(
                this.getCategory(),
                this.getAction(),
                this.getLabel(),
                this.getAdditionalParams(),
                this.getCampaignParams()
        );
    }

    @Override
    public String toString() {
        // Omits the params and the post, so two events that print the same may still be unequal.
        return "BaseAnalyticsEvent{" +
                "category=" + getCategory() +
                ", action=" + getAction() +
                ", label=" + getLabel() +
                '}';
    }

    /**
     * Maps screen identifiers to hyphenated text, for example sso_sign_in to "sso-sign-in".
     */
    public enum ScreenName {
        mvpd_voyager_prompt("mvpd-voyager-prompt"),
        sso_sign_in("sso-sign-in");

        private String name;

        ScreenName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
