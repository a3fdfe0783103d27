/*
 * Fragment that shows an error message passed in its arguments, coloured with the configured
 * primary text colour. newInstance stores the message, and onCreateView binds the text view and
 * fills it in.
 */
package com.meltanix.mobile.ui.basecomponents;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravetec.core.AppClass;
import com.meltanix.mobile.R;

public class ErrorMobileFragment extends BaseActivityFragment {

    @BindView(R.id.tv_error_message)
    TextView tvErrorMessage;

    public static BaseActivityFragment newInstance(String errorMessage) {
        BaseActivityFragment fragment = new ErrorMobileFragment();
        Bundle args = new Bundle();
        // Read back under the same key in onCreateView.
        args.putString("error_message", errorMessage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_error_mobile, container, false);
        ButterKnife.bind(this, v);
        // Color.parseColor throws IllegalArgumentException if the configured colour string cannot
        // be parsed.
        tvErrorMessage.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));
        // Bundle.getString returns the unknown-error string when the key is absent or maps to
        // null.
        tvErrorMessage.setText(getArguments().getString("error_message", getResources().getString(R.string.unknown_error_message)));

        return v;
    }

    /**
     * Left empty and without a super call, so no base view setup runs for this fragment.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

}
