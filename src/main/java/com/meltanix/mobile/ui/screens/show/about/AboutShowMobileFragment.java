/*
 * Displays an about-the-show overlay for one post. newInstance writes the post and the layout and
 * slot keys into the arguments, and onCreate reads them back. createContentView then inflates the
 * layout, binds the views and fills them. Whether a description slot was passed decides the title
 * format and whether a page event is sent.
 */
package com.meltanix.mobile.ui.screens.show.about;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravetec.core.AppClass;
import com.dravetec.core.analytics.controllers.AnalyticsManager;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.utils.Util;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.basecomponents.overlay.BaseMobileOverlayFragment;

public class AboutShowMobileFragment extends BaseMobileOverlayFragment {

    @BindView(R.id.about_show_title)
    TextView title;

    @BindView(R.id.moreText)
    TextView moreText;

    private Post post;
    private String layoutKey;
    private String titleSlotKey;
    private String descSlotKey;

    public static AboutShowMobileFragment newInstance(Post post, String layoutKey){
        return newInstance(post, layoutKey, null, null);
    }

    /**
     * The keys here must match those read in onCreate. Null slots are stored as given and later
     * replaced by the defaults slot_1 and slot_3.
     */
    public static AboutShowMobileFragment newInstance(Post post, String layoutKey,
                                                      String titleSlot, String descSlot){
        Bundle bundle = new Bundle();
        bundle.putSerializable("show_post", post);
        bundle.putString("layout_key", layoutKey);
        bundle.putString("title_slot_key", titleSlot);
        bundle.putString("desc_slot_key", descSlot);
        AboutShowMobileFragment fragment = new AboutShowMobileFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field stays null, so createContentView skips all binding and the
        // views stay empty.
        if(getArguments() != null){
            this.post = (Post) getArguments().getSerializable("show_post");
            this.layoutKey = getArguments().getString("layout_key", null);
            this.descSlotKey = getArguments().getString("desc_slot_key", null);
            this.titleSlotKey = getArguments().getString("title_slot_key", null);
        }
    }

    @Override
    protected View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.layout_mobile_about, viewGroup, false);
        ButterKnife.bind(this, view);
        // sendPageEvent and bindTitle test descSlotKey before bindMoreText's getDescSlot stores
        // its slot_3 default. This order keeps the null check meaning that no description slot was
        // passed in.
        if(post != null) {
            sendPageEvent();
            bindTitle();
            bindMoreText();
        }
        return view;
    }

    private void bindTitle(){
        String name = Util.getTextValue(post, layoutKey, getTitleSlot());
        // An empty text under the given layout falls back to the layout_poster layout with the
        // same title slot.
        if(name.isEmpty()){
            name = Util.getTextValue(post, "layout_poster", getTitleSlot());
        }
        // Color.parseColor throws IllegalArgumentException if the configured primary color string
        // is not a valid color.
        title.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));
        if(descSlotKey == null){
            title.setText(getString(R.string.about_show_name_pattern, name));
        }else {
            title.setText(name);
        }
    }

    /**
     * Defaults lazily to slot_1 and stores that default, so later calls return the same key.
     */
    private String getTitleSlot(){
        if(titleSlotKey == null){
            titleSlotKey = "slot_1";
        }
        return titleSlotKey;
    }

    /**
     * Works like getTitleSlot but defaults to slot_3. Storing the default makes descSlotKey
     * non-null for every later check in this fragment.
     */
    private String getDescSlot(){
        if(descSlotKey == null){
            descSlotKey = "slot_3";
        }
        return descSlotKey;
    }

    private void sendPageEvent(){
        if(descSlotKey == null) {
            AnalyticsManager.sendPageEvent(post, null, null, getString(R.string.nielsen_static_section_about_the_show));
        }
    }

    private void bindMoreText(){
        moreText.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));
        Util.setTextValue(moreText, post, layoutKey, getDescSlot(), "");
    }
}
