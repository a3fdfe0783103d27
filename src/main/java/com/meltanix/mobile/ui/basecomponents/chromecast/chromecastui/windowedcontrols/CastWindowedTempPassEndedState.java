/*
 * Shows the windowed Chromecast controls for when the temp pass has ended. Each constructor
 * inflates layout_cast_temppass_controls and binds parent and castingTo. After that, setCastingTo
 * fills the label from ChromeCastController, and getParentView hands the root layout to callers.
 */
package com.meltanix.mobile.ui.basecomponents.chromecast.chromecastui.windowedcontrols;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravetec.core.ui.videoplayer.Controls;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.basecomponents.chromecast.ChromeCastController;

/**
 * Windowed Chromecast controls shown once the temp pass has ended.
 */
public class CastWindowedTempPassEndedState extends Controls {
    @BindView(R.id.parent)
    ConstraintLayout parent;
    @BindView(R.id.casting_to)
    TextView castingTo;

    public CastWindowedTempPassEndedState(Context context) {
        super(context);
        initView();
    }

    public CastWindowedTempPassEndedState(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CastWindowedTempPassEndedState(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // View.inflate with a non-null root attaches the layout to this control and returns that
        // root, so view is this object and ButterKnife.bind fills this instance's fields before
        // any other method can run.
        View view = CoordinatorLayout.inflate(getContext(), R.layout.layout_cast_temppass_controls, this);
        ButterKnife.bind(view);
    }

    /**
     * TextUtils.isEmpty treats a null device name like an empty one, so the label is hidden
     * whenever no name is known.
     */
    public void setCastingTo() {
        if (TextUtils.isEmpty(ChromeCastController.get().getCastingDeviceName())) {
            castingTo.setVisibility(View.GONE);
        } else {
            castingTo.setVisibility(View.VISIBLE);
            castingTo.setText(getContext().getResources().getString(R.string.chromecast_casting_to, ChromeCastController.get().getCastingDeviceName()));
        }
    }

    public ConstraintLayout getParentView() {
        return parent;
    }
}
