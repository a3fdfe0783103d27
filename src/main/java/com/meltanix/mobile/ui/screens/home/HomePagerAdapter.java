package com.meltanix.mobile.ui.screens.home;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.meltanix.mobile.ui.utils.MutablePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over (title, fragment) pairs; only the visible page is resumed.
 */
public class HomePagerAdapter extends FragmentPagerAdapter {

    private List<MutablePair<String, Fragment>> pages = new ArrayList<>();

    public HomePagerAdapter(FragmentManager fm) {
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position).getSecond();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    // Tags each page by its fragment instance so a new fragment at the same position is not
    // confused with the old one.
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(pages.get(position).getSecond());
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null title shows as an empty tab label.
        CharSequence pageTitle = pages.get(position).getFirst() != null ? pages.get(position).getFirst() : "";
        return pageTitle;
    }


    public void setPages(List<MutablePair<String, Fragment>> pages) {
        // Takes the caller's list without copying, so later changes to it alter the pager until
        // notifyDataSetChanged is called again.
        this.pages = pages;
        notifyDataSetChanged();
    }

    // Fragments no longer in the page list report POSITION_NONE so they get removed
    @Override
    public int getItemPosition(Object object) {
        for (int i = 0; i < pages.size(); i++) {
            // Fragments are matched by equals against the current list, so a new list with the
            // same fragments keeps their positions.
            if (pages.get(i).getSecond().equals(object)) {
                return i;
            }
        }
        return POSITION_NONE;
    }
}
