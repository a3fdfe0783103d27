/*
 * Lists shorts on one screen. onCreateView inflates the layout, binds the views, colours the title
 * and sets up the list and adapter, with this fragment acting as the adapter's click listener.
 * Once onManifestLoaded2 is called, each module of type "hero-stack" sets the adapter's layout key
 * and optional title and starts loading its content. A loaded result replaces the adapter's data
 * and hides the loading screen, and an error shows the error screen. Tapping a short hands its
 * post to the base activity for navigation.
 */
package com.meltanix.mobile.ui.screens.shorts;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravetec.core.AppClass;
import com.dravetec.core.model.amcn.feeds.schema.Manifest;
import com.dravetec.core.model.amcn.feeds.schema.MetaData;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.basecomponents.BaseMobileFragment;

import java.util.List;

public class ShortsMobileFragment extends BaseMobileFragment implements ShortsMobileAdapter.ShortClickListener {

    @BindView(R.id.rv_shorts)
    RecyclerView rvShorts;

    @BindView(com.wetv.WEtviPhoneApp.R.id.tv_title)
    TextView tvTitle;

    private ShortsMobileAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mobile_shorts, container, false);

        ButterKnife.bind(this, view);

        tvTitle.setTextColor(Color.parseColor(AppClass
                .getConfig()
                .getNetwork()
                .getNetworkBranding()
                .getApplicationTextColors()
                .getPrimaryTextColor()));

        isPremierStatusDifferent();
        return view;
    }

    /**
     * This creates the adapter that onManifestLoaded2 and showPosts use, so it has to run before
     * either of them. A fixed size is set because changes to the rows don't resize the list view
     * itself.
     */
    private void isPremierStatusDifferent() {
        rvShorts.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ShortsMobileAdapter(getContext(), this);
        rvShorts.setAdapter(adapter);
        rvShorts.setHasFixedSize(true);
    }

    @Override
    protected void onManifestLoaded2(Manifest manifest) {
        List<Manifest.Module> modules = manifest.getConfigs().getModules();

        // Every matching module is handled, not only the first. With several "hero-stack" modules,
        // each finished load replaces the adapter data, and the layout key left in place is the
        // last module's.
        for (Manifest.Module module : modules) {
            if (module.getType().equals("hero-stack")) {
                adapter.setSourceKey(module.getDisplay().getLayout());

                if (!TextUtils.isEmpty(module.getDisplay().getTitle())){
                    tvTitle.setText(module.getDisplay().getTitle());
                }

                loadContent(module).subscribe(this::showPosts, this::callManifestFailed);
            }
        }
    }

    private void showPosts(MetaData metaData) throws Exception {
        adapter.setData(metaData.getPosts());
        showLoadingScreen(false);
    }

    private void callManifestFailed(Throwable throwable) throws Exception {
        showErrorFragment(throwable);
    }

    @Override
    protected void handleConfigError(Throwable throwable) {
        showErrorFragment(throwable);
    }

    @Override
    protected String getScreenName() {
        return "shorts";
    }

    @Override
    public void onShortClicked(Post post) {
        getBaseActivity().navigateToActivity(post);
    }

    @Override
    public void onResume() {
        super.onResume();
        sendScreenEvent();
    }

    @Override
    public String getManifestType() {
        return "shorts";
    }
}
