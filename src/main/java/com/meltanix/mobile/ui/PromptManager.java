/*
 * Decides whether a user should see the newsletter signup web page, and records each time it was
 * shown. Records are a JSON list of PromptedUser kept in the default SharedPreferences under
 * "promptedUsers". Saving reads the whole list, updates or appends the user's entry and writes it
 * all back; each check reads the list again. The Context is held weakly, so once it is gone
 * nothing is saved and every user counts as never prompted.
 */
package com.meltanix.mobile.ui;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dravetec.core.AppClass;
import com.dravetec.core.adobe.AdobeHelper;
import com.dravetec.core.model.amcn.feeds.schema.config.Config;
import com.meltanix.mobile.model.PromptedUser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PromptManager {
    public static final String PROMPT_URL_SUCCESS = "/webview-newsletter-signup/success.html";
    public static final String PROMPT_URL_NO_ACTION = "/webview-newsletter-signup/noaction.html";
    public static final String PROMPT_URL_SKIP = "/webview-newsletter-signup/skip.html";

    private WeakReference<Context> contextRef;

    public PromptManager(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    /**
     * Builds the signup page URL from the configured page, or from a built-in default when the
     * config or its value is missing or empty. With adobeId "a", mso "b" and id "c", a non-premier
     * user gets the base followed by ?AdobeID=a&MSO=b&GA_UID=c&platform=android.
     */
    public String buildPromptUrl(String adobeId, String mso, String googleAnalyticsUID) {
        String url = null;
        Config config = AppClass.getConfig();

        if (config != null && config.getApp() != null && config.getApp().getAppPages() != null) {
            url = config.getApp().getAppPages().getWebviewNewsletterSignup();
        }

        if (TextUtils.isEmpty(url)) {
            url = "https://www.tvnetwork.example/webview-newsletter-signup/";
        }

        String platform = "android";
        String promptUrl;
        // Premier users get the same query plus user_level=amc_adfree at the end.
        if (AdobeHelper.isPremierUser()) {
            promptUrl =
                    new StringBuilder()
                            .append(url)
                            .append("?AdobeID=")
                            .append(adobeId)
                            .append("&MSO=")
                            .append(mso)
                            .append("&GA_UID=")
                            .append(googleAnalyticsUID)
                            .append("&platform=")
                            .append(platform)
                            .append("&user_level=amc_adfree")
                            .toString();
        } else {
            promptUrl =
                    new StringBuilder()
                            .append(url)
                            .append("?AdobeID=")
                            .append(adobeId)
                            .append("&MSO=")
                            .append(mso)
                            .append("&GA_UID=")
                            .append(googleAnalyticsUID)
                            .append("&platform=")
                            .append(platform)
                            .toString();
        }

        return promptUrl;
    }

    /**
     * Every entry with a matching id gets the new time and result, because the loop does not stop
     * at the first match. apply() writes the preferences in the background. An empty id or a lost
     * Context saves nothing.
     */
    public void savePromptedUser(boolean didInteract, String adobeId) {
        Context context = getContext();
        if (context == null || TextUtils.isEmpty(adobeId)) {
            return;
        }

        boolean alreadyExists = false;
        // time from system
        long now = new Date().getTime();
        List<PromptedUser> promptedUserList = loadPromptedUsers();
        // A null list is replaced by a new one so the user can still be appended.
        if (promptedUserList != null) {
            for (int i = 0; i < promptedUserList.size(); i++) {
                if (adobeId.equals(promptedUserList.get(i).getAdobeId())) {
                    alreadyExists = true;
                    promptedUserList.get(i).setLastTimePrompted(now);
                    promptedUserList.get(i).setPromptDone(didInteract);
                }
            }
        } else {
            promptedUserList = new ArrayList<PromptedUser>();
        }
        if (!alreadyExists) {
            PromptedUser promptedUser = new PromptedUser(adobeId, didInteract, now);
            promptedUserList.add(promptedUser);
        }
        String json = serializePromptedUsers(promptedUserList);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("promptedUsers", json).apply();
    }

    /**
     * Returns false when either id is empty. Otherwise a user with no record is prompted, one who
     * completed the prompt never is, and one who skipped waits 28 days from the last prompt.
     */
    public boolean shouldUserBePrompted(String adobeId, String googleAnalyticsUID) {
        if (TextUtils.isEmpty(adobeId) || TextUtils.isEmpty(googleAnalyticsUID)) {
            return false;
        }

        boolean shouldPrompt = true;
        PromptedUser promptedUser = findPromptedUser(adobeId);
        if (promptedUser != null) {
            if (promptedUser.isPromptDone()) {
                shouldPrompt = false;
            } else {
                // if user skipped we should wait 28 days until we prompt him again
                long timeWhenPrompted = promptedUser.getLastTimePrompted();
                // A stored time of 0 skips the wait, so such a user is prompted right away.
                if (timeWhenPrompted != 0) {
                    long now = new Date().getTime();
                    // 28 days is 2,419,200,000 ms, above the int maximum of 2,147,483,647, so the
                    // long suffixes keep the product from overflowing.
                    long maxAllowed = 28L * 24L * 60L * 60L * 1000L;
                    // The limit is inclusive: a prompt shown exactly 28 days ago still blocks.
                    if ((now - timeWhenPrompted) <= maxAllowed) {
                        shouldPrompt = false;
                    }
                }
            }
        }

        return shouldPrompt;
    }

    private Context getContext() {
        return contextRef.get();
    }

    private String serializePromptedUsers(List<PromptedUser> promptedUserList) {
        Gson gson = new Gson();
        // Both methods pass the full List<PromptedUser> type through an anonymous TypeToken, which
        // keeps the generic element type so that reading back builds PromptedUser objects.
        Type cartItemType = new TypeToken<List<PromptedUser>>() {
        }.getType();
        return GsonInstrumentation.toJson(gson, promptedUserList, cartItemType);
    }

    private List<PromptedUser> deserializePromptedUsers(String promptedUsersString) {
        Gson gson = new Gson();
        Type promptedUserListType = new TypeToken<List<PromptedUser>>() {
        }.getType();
        return GsonInstrumentation.fromJson(gson, promptedUsersString, promptedUserListType);
    }

    /**
     * Returns the first entry with the id, or null when there is none, the list is empty, or the
     * id is empty.
     */
    private PromptedUser findPromptedUser(String adobeId) {
        PromptedUser promptedUser = null;
        List<PromptedUser> promptedUsers = loadPromptedUsers();
        if (promptedUsers != null && !promptedUsers.isEmpty()) {
            if (!TextUtils.isEmpty(adobeId)) {
                for (PromptedUser pUser : promptedUsers) {
                    if (adobeId.equals(pUser.getAdobeId())) {
                        promptedUser = pUser;
                        break;
                    }
                }
            }
        }
        return promptedUser;
    }

    /**
     * Returns the starting empty list when the Context is gone. Otherwise it parses the stored
     * string, or an empty string when nothing was saved, and callers check the result for null.
     */
    private List<PromptedUser> loadPromptedUsers() {
        List<PromptedUser> promptedUsers = new ArrayList<>();
        Context context = getContext();
        if (context != null) {
            String promptedUsersString = PreferenceManager.getDefaultSharedPreferences(context).getString("promptedUsers", "");
            promptedUsers = deserializePromptedUsers(promptedUsersString);
        }
        return promptedUsers;
    }
}
