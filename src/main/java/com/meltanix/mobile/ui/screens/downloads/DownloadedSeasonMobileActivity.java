/*
 * Hosts the downloaded-season screen. start picks the tablet or phone class and passes the season
 * as a serializable extra, and onCreate reads it back for the fragment built in getMainFragment.
 */
package com.meltanix.mobile.ui.screens.downloads;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.ui.BaseFragment;
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.model.downloads.DownloadedSeason;
import com.meltanix.mobile.ui.basecomponents.BaseMobileActivity;

public class DownloadedSeasonMobileActivity extends BaseMobileActivity {

    public static final String EXTRA_SEASON = "extra_season";

    private DownloadedSeason season;

    public static void start(Context context, DownloadedSeason season) {
        Intent intent = new Intent(context, MobileAppClass.Companion.isTablet() ? DownloadedSeasonTabletActivity.class : DownloadedSeasonMobileActivity.class);
        intent.putExtra(EXTRA_SEASON, season);
        context.startActivity(intent);
    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Read before super.onCreate so the field is already set if the base class builds the main
        // fragment during that call. A missing extra leaves it null.
        season = (DownloadedSeason) getIntent().getSerializableExtra(EXTRA_SEASON);
        super.onCreate(savedInstanceState);
    }

    @Override protected BaseFragment getMainFragment(Post post) {
        return DownloadedSeasonMobileFragment.newInstance(season);
    }

    @Override protected boolean isReturnNavigation() {
        return true;
    }
}
