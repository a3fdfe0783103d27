/*
 * Shared static helpers for the mobile UI: screen size and ratio checks, accent colours taken from
 * post branding or network config, EditText cursor tinting, download and Play Services checks,
 * saved ad cleanup, tab layout tweaks, browser launch and simple alert dialogs. Colour lookups
 * chain from post to branding to the configured default, and that default falls back to a bundled
 * colour resource. KeyboardUtils keeps a static map from each listener to one layout observer on
 * an activity's content view. A listener must be removed through removeKeyboardToggleListener to
 * stop its callbacks.
 */
package com.meltanix.mobile.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.dravetec.core.AppClass;
import com.dravetec.core.adobe.SharedAuthModelImpl;
import com.dravetec.core.model.amcn.feeds.schema.AmcnFieldShowBranding;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.model.amcn.feeds.schema.config.Network;
import com.dravetec.core.model.chromemodel.CCAdBreakCollection;
import com.dravetec.core.utils.Util;
import com.dravetec.downloads.DownloadEngine;
import com.meltanix.mobile.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

public class MobileUtils {
    /**
     * Returns SW_600 when the device's smallest width is at least 600dp, for example 800dp on a
     * tablet. It returns DEFAULT for 411dp or for a null context.
     */
    public static ScreenQualifier getScreenQualifier(Context context) {
        ScreenQualifier screenQualifier = ScreenQualifier.DEFAULT;

        //600 minimal tablet width for current app
        if(context != null && context.getResources().getConfiguration().smallestScreenWidthDp >= 600) {
            screenQualifier = ScreenQualifier.SW_600;
        }

        return screenQualifier;
    }

    /**
     * Falls back to the default accent when the post, its meta or its show branding is missing.
     * Otherwise it delegates to the branding overload.
     */
    public static int getAccentColor(Post post) {
        int color = getDefaultAccentColor();

        if (post != null && post.getMeta() != null && post.getMeta().getAmcnFieldShowBranding() != null) {
            color = getAccentColor(post.getMeta().getAmcnFieldShowBranding());
        }

        return color;
    }

    /**
     * Uses the branding's colour string only when it is non-empty and passes Util.isColorValid, so
     * Color.parseColor is never reached with a rejected string. For example, "#FF0000" becomes
     * 0xFFFF0000.
     */
    public static int getAccentColor(AmcnFieldShowBranding showBranding) {
        int color = getDefaultAccentColor();

        if (showBranding != null) {
            String accentColor = showBranding.getAccentColor();

            if (accentColor != null && !accentColor.isEmpty() && Util.isColorValid(accentColor)) {
                color = Color.parseColor(accentColor);
            }
        }

        return color;
    }

    /**
     * Starts from the bundled supernova colour and replaces it with the network config's default
     * accent when that string is valid. Both getAccentColor overloads call this first, even when
     * they then override the result.
     */
    public static int getDefaultAccentColor() {
        int color = ContextCompat.getColor(AppClass.get().getApplicationContext(), R.color.supernova);

        Network.NetworkBranding.ApplicationTextColors textColors = AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors();

        if (hasValidDefaultAccentColor(textColors)) {
            String accentColor = textColors.getDefaultAccentColor();
            color = Color.parseColor(accentColor);
        }

        return color;
    }

    private static boolean hasValidDefaultAccentColor(Network.NetworkBranding.ApplicationTextColors applicationTextColors) {
        return applicationTextColors != null &&
                applicationTextColors.getDefaultAccentColor() != null &&
                !applicationTextColors.getDefaultAccentColor().isEmpty() &&
                Util.isColorValid(applicationTextColors.getDefaultAccentColor());
    }

    /**
     * Tints the text cursor through reflection. It reads TextView's private mCursorDrawableRes and
     * mEditor fields, loads the current cursor drawable and writes tinted copies into the editor's
     * mCursorDrawable field. Any failure, such as a field missing on the running platform, is
     * swallowed. Only the final set changes the view, so a failure leaves the cursor as it was.
     */
    public static void setCursorDrawableColor(EditText editText, int color) {
        try {
            int cursorDrawableRes;
            Field cursorDrawableResField = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursorDrawableResField.setAccessible(true);
            cursorDrawableRes = cursorDrawableResField.getInt(editText);
            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editor = editorField.get(editText);

            Field cursorDrawableField = editor.getClass().getDeclaredField("mCursorDrawable");
            cursorDrawableField.setAccessible(true);

            // Two separately loaded drawables are built so each array slot gets its own instance.
            // SRC_IN keeps the cursor's shape and replaces its colour.
            Drawable[] drawables = new Drawable[2];
            Context context = editText.getContext();
            drawables[0] = ContextCompat.getDrawable(context, cursorDrawableRes);
            drawables[1] = ContextCompat.getDrawable(context, cursorDrawableRes);
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);

            cursorDrawableField.set(editor, drawables);

        } catch (Throwable e) {
        }
    }

    /**
     * True only when isVoyager is false, isPlaylist is true, Util allows the media and the
     * download engine reports availability. Because of short-circuiting, a false isPlaylist skips
     * the Util and DownloadEngine calls.
     */
    public static boolean isVideoDownloadable(Context context, Post post, boolean isPlaylist) {
        boolean isVoyager = SharedAuthModelImpl.INSTANCE.isVoyager();
        return !isVoyager && isPlaylist && Util.isMediaDownloadable(post, isPlaylist)
                && DownloadEngine.getInstance(context).isDownloadAvailable();
    }

    public static float getScreenRatio(Context context){
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return getRatio(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    /**
     * Plain float division: 1080 by 1920 gives 0.5625. A zero height yields infinity or NaN rather
     * than an exception.
     */
    public static float getRatio(float width, float height){
        return width / height;
    }

    /**
     * A null context returns false without querying Play Services. Any result other than SUCCESS
     * also counts as unavailable.
     */
    public static boolean checkGooglePlayServicesAvailable(Context context) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        return context != null && googleAPI.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * Removes only the entry keyed by CCAdBreakCollection's simple class name from the private
     * app_key preferences. apply() writes in the background, and a null context does nothing.
     */
    public static void deleteSavedAds(Context context) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(
                    "app_key", Context.MODE_PRIVATE);

            prefs.edit().remove(CCAdBreakCollection.class.getSimpleName()).apply();
        }
    }

    /**
     * The tab strip is the TabLayout's first child and holds one view per tab. Every tab except
     * the last gets a right margin of spacing and zero on the other sides, so gaps appear only
     * between tabs. With three tabs and 16, tabs 0 and 1 get 16 and tab 2 keeps its margins.
     */
    public static void setTabSpacing(TabLayout tabLayout, int spacing) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {

            View tabChild = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tabChild.getLayoutParams();

            if (i < tabLayout.getTabCount() - 1) {
                layoutParams.setMargins(0, 0, spacing, 0);
            }

            // Margin changes take effect only after a new layout pass, so each tab requests one.
            tabChild.requestLayout();
        }
    }

    /**
     * Reports soft keyboard show and hide by watching global layout changes of an activity's
     * content view and comparing the root height with the visible window frame.
     */
    public static class KeyboardUtils implements ViewTreeObserver.OnGlobalLayoutListener {
        private SoftKeyboardToggleListener toggleListener;
        private View contentView;
        private boolean keyboardVisible;
        private float density;

        public interface SoftKeyboardToggleListener {
            void onToggleSoftKeyboard(boolean isVisible);
        }

        /**
         * Static registry that keeps each observer reachable until its listener is removed.
         */
        private static HashMap<SoftKeyboardToggleListener, KeyboardUtils> instances = new HashMap<>();

        /**
         * Detaches any existing observer for this listener first, so a repeat add never leaves two
         * observers calling the same listener.
         */
        public static void addKeyboardToggleListener(Activity activity, SoftKeyboardToggleListener listener) {
            removeKeyboardToggleListener(listener);
            instances.put(listener, new KeyboardUtils(activity, listener));
        }

        public static void removeKeyboardToggleListener(SoftKeyboardToggleListener listener) {
            if (instances.containsKey(listener)) {
                instances.get(listener).detach();
                instances.remove(listener);
            }
        }

        /**
         * Clearing the listener stops callbacks even if a layout pass is already queued.
         * Unregistering drops the observer from the view tree.
         */
        private void detach() {
            toggleListener = null;
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            contentView.getWindowVisibleDisplayFrame(r);

            // The keyboard counts as shown when the hidden part of the root view exceeds 200dp.
            // For example, a root of 2000px, a visible frame of 1200px and density 2.625 give
            // about 305dp, so the keyboard is visible.
            int heightDiff = contentView.getRootView().getHeight() - (r.bottom - r.top);
            float dp = heightDiff / density;
            boolean isVisible = dp > 200;

            // Fires only on a change of state. keyboardVisible starts false, so an initial hidden
            // layout is not reported.
            if (toggleListener != null && isVisible != keyboardVisible) {
                keyboardVisible = isVisible;
                toggleListener.onToggleSoftKeyboard(isVisible);
            }
        }

        /**
         * Observes the first child of android.R.id.content, so the activity must already have its
         * content view set. Density is cached to convert pixel differences into dp.
         */
        private KeyboardUtils(Activity act, SoftKeyboardToggleListener listener) {
            toggleListener = listener;
            contentView = ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
            density = act.getResources().getDisplayMetrics().density;
        }
    }

    /**
     * Walks the tab strip and sets the typeface on TextViews that are direct children of each tab
     * view. Text nested deeper is left unchanged.
     */
    public static void changeTabFont(TabLayout tabLayout, Typeface typeface) {
        int tabCount;
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        tabCount = vg.getChildCount();
        for (int j = 0; j < tabCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(typeface);
                }
            }
        }
    }

    /**
     * Opens the URI in the first activity that handles it and belongs to another package, skipping
     * this app, by making the intent explicit. When no such activity exists nothing starts, and
     * any exception is printed rather than thrown.
     */
    public static void launchUrlInDefaultBrowser(Uri url, Context context){
        try {
            // FLAG_ACTIVITY_NEW_TASK lets the launch work from a non-activity context.
            Intent intent = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(url);
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> activities = packageManager
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            ResolveInfo defaultBrowserInfo = null;
            if (!activities.isEmpty()) {
                for (ResolveInfo resolveInfo : activities) {
                    if (!context.getApplicationContext().getPackageName().equals(resolveInfo.activityInfo.packageName)) {
                        defaultBrowserInfo = resolveInfo;
                        break;
                    }
                }
            }
            if (defaultBrowserInfo != null) {
                intent.setClassName(defaultBrowserInfo.activityInfo.packageName, defaultBrowserInfo.activityInfo.name);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog with literal title and message strings whose OK button only dismisses it.
     */
    public static void alertDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onDialogOkClicked(dialog, which))
                .show();
    }

    /**
     * Builds the same dialog from string resource ids and runs the caller's listener when OK is
     * pressed.
     */
    public static void alertDialogWithAction(Context context, int title, int message, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .show();
    }

    private static void onDialogOkClicked(DialogInterface dialogInterface, int i) {
    }

}
