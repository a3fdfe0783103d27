package com.meltanix.mobile.ui.screens.switcher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dravetec.core.CoreAppClass;
import com.dravetec.core.adobe.AdobeHelper;
import com.dravetec.core.model.amcn.Environment;
import com.dravetec.core.ui.SwitcherAdapter;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.basecomponents.BaseActivityFragment;
import com.meltanix.mobile.ui.screens.splash.SplashScreenMobileFragment;

/**
 * Debug screen shown before the splash when the environment switcher is enabled: picks the feeds
 * and account environments, the Adobe stage setting and the cast test receiver, then starts the
 * app.
 */
public class EnvironmentSwitcherFragment extends BaseActivityFragment {

    /**
     * Casts to the test receiver instead of the channel's one (see CastOptionsProvider).
     */
    public static boolean WEB_DEV_TEST_MODE = false;

    CheckBox stageChooser;
    CheckBox screenProtect;
    ImageView background;
    RecyclerView rvFeedsEnvironments;
    RecyclerView rvUmEnvironments;
    Button buttonStart;

    private Unbinder unbinder;

    /**
     * The checkboxes and lists open on the current values. A feeds or account environment applies
     * as soon as its row is picked, but the Adobe stage box is read only on Start.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_environment_switcher, container, false);
        unbinder = ButterKnife.bind(this, view);
        background.setImageResource(CoreAppClass.Companion.get().getDrawablesConfiguration().getDefaultImageResId());
        stageChooser.setChecked(AdobeHelper.isStageAdobe());
        screenProtect.setChecked(WEB_DEV_TEST_MODE);

        SwitcherAdapter feedsAdapter = new SwitcherAdapter(Environment.getEnvironments(), CoreAppClass.Companion.getEnvironment().name());
        // Environment.valueOf throws IllegalArgumentException for any name that is not an
        // Environment constant.
        feedsAdapter.setOnEnvironmentSelectedListener(name -> CoreAppClass.Companion.setEnvironment(Environment.valueOf(name)));
        rvFeedsEnvironments.setLayoutManager(new LinearLayoutManager(getContext()));
        rvFeedsEnvironments.setAdapter(feedsAdapter);

        SwitcherAdapter umAdapter = new SwitcherAdapter(Environment.getEnvironments(), CoreAppClass.Companion.getUmEnvironment().name());
        umAdapter.setOnEnvironmentSelectedListener(name -> CoreAppClass.Companion.setUmEnvironment(Environment.valueOf(name)));
        rvUmEnvironments.setLayoutManager(new LinearLayoutManager(getContext()));
        rvUmEnvironments.setAdapter(umAdapter);

        buttonStart.setOnClickListener(v -> onStartClicked());
        return view;
    }

    /**
     * The static flag takes the checkbox state only when this runs. Ticking the box alone does not
     * change it.
     */
    void enableTestMode() {
        WEB_DEV_TEST_MODE = screenProtect.isChecked();
    }

    private void onStartClicked() {
        // Stored before the splash is loaded, so the splash already sees the chosen Adobe setting.
        AdobeHelper.setStageAdobe(stageChooser.isChecked());
        getBaseActivity().loadFragment(SplashScreenMobileFragment.class, 0);
    }

    @Override
    protected boolean isAuthCheckRequired() {
        // No sign-in check, since this screen comes before the splash.
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound view fields so the fragment holds no views of the destroyed layout.
        unbinder.unbind();
    }
}
