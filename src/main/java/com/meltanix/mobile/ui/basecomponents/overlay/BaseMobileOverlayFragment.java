package com.meltanix.mobile.ui.basecomponents.overlay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

/**
 * Dialog shown over the current screen; subclasses supply its content view.
 */
public abstract class BaseMobileOverlayFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the dialog's title area and keeps the theme that getTheme()
        // returns.
        setStyle(STYLE_NO_TITLE, getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Content comes only from the subclass.
        return createContentView(inflater, container);
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);
}
