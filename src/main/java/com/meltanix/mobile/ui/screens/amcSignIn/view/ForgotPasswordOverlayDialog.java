/*
 * Shows a dialog whose message contains a link. The part that matches the profile_url string is
 * set in a demi-weight font and made clickable. Tapping it opens profileUrl in the default browser
 * and closes the dialog. The btn_got_it button just dismisses the dialog.
 */
package com.meltanix.mobile.ui.screens.amcSignIn.view;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravetec.core.ui.fonts.CustomTypefaceSpan;
import com.dravetec.core.ui.fonts.FontCache;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.basecomponents.overlay.BaseMobileOverlayFragment;
import com.meltanix.mobile.ui.utils.CustomClickableSpan;
import com.meltanix.mobile.ui.utils.MobileUtils;

public class ForgotPasswordOverlayDialog extends BaseMobileOverlayFragment {

    /**
     * Opened by the link. It is kept separate from the profile_url text, which only marks where
     * the link sits in the message.
     */
    private String profileUrl = "https://www.network.example/profile/forgot_password";
    @BindView(R.id.tv_forgot_pwd_message)
    TextView forgotPasswordMessage;

    @Override
    protected View createContentView(LayoutInflater layoutInflater, @Nullable ViewGroup container) {
        View rootView = layoutInflater.inflate(R.layout.dialog_forgot_password, container, false);
        ButterKnife.bind(this, rootView);
        setupMessageLinks();
        return rootView;
    }

    @OnClick(R.id.btn_got_it)
    void gotItClick() {
        dismiss();
    }

    private void setupMessageLinks() {
        // The message text comes from the bound TextView, so spans are computed on whatever text
        // the layout set.
        String message = forgotPasswordMessage.getText().toString();
        SpannableString spannableString = new SpannableString(message);
        Typeface typeface = FontCache.getTypeface(getString(R.string.general_demi), getActivity());

        // The message must contain the profile_url string; otherwise indexOf returns -1 and
        // setSpan rejects the negative start. For example, in "Visit abc now" with profile_url
        // "abc", the span runs from 6 to 9.
        final int profileUrlIndex = findStringIndex(message, R.string.profile_url);
        final int profileUrlLength = getStringLength(R.string.profile_url);

        final int profileUrlStartIndex = profileUrlIndex;
        final int profileUrlEndIndex = profileUrlIndex + profileUrlLength;

        // The font span is exclusive at the start and inclusive at the end, while the click span
        // is inclusive at both ends. This only affects text inserted at the edges later.
        spannableString.setSpan(new CustomTypefaceSpan(typeface), profileUrlStartIndex, profileUrlEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new CustomClickableSpan(getContext(), () -> openProfileAndDismiss()), profileUrlStartIndex, profileUrlEndIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        forgotPasswordMessage.setText(spannableString);
        // The movement method lets the clickable span receive taps.
        forgotPasswordMessage.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void openProfileAndDismiss() {
        // The browser is launched first and then the dialog closes. With no context, the dialog
        // still closes without opening anything.
        openForgotPasswordPage();
        dismiss();
    }

    private int findStringIndex(String message, int targetId) {
        String targetString = getResources().getString(targetId);
        return message.indexOf(targetString);
    }

    private int getStringLength(int targetId) {
        return getResources().getString(targetId).length();
    }

    private void openForgotPasswordPage() {
        Context context = getContext();
        if (context != null) MobileUtils.launchUrlInDefaultBrowser(Uri.parse(profileUrl), context);
    }
}
