package com.meltanix.mobile.ui.screens.premiere;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dravetec.core.CoreAppClass;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.screens.signin.SignInMobileActivity;

/**
 * Tells a user whose premiere sign-in has timed out to sign in again with the TV provider.
 */
public class TimedOutDialogFragment extends DialogFragment {

    ImageView logo;
    TextView msg;

    private Unbinder unbinder;

    public static TimedOutDialogFragment newInstance() {
        return new TimedOutDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the dialog's title area.
        setStyle(STYLE_NO_TITLE, getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_timed_out, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Shows the app's default image from the drawables configuration.
        logo.setImageResource(CoreAppClass.Companion.get().getDrawablesConfiguration().getDefaultImageResId());
        return view;
    }

    /**
     * The sign-in screen is started from the fragment that showed this dialog (it is shown with
     * that fragment's child manager), so the result reaches that screen.
     */
    void onOnSignInClicked() {
        // requireParentFragment throws if the dialog was shown from an activity's manager. The
        // request code lets the parent pick out the sign-in result.
        requireParentFragment().startActivityForResult(SignInMobileActivity.getIntent(requireContext()),
                SignInMobileActivity.REQUEST_CODE_MVPD_SIGN_IN);
        dismiss();
    }

    void onUpNavigationClicked() {
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the views bound in onCreateView.
        unbinder.unbind();
    }
}
