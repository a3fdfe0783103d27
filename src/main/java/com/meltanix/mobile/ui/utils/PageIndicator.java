/*
 * Shows one non-clickable radio button per page of a landing page ViewPager and marks the current
 * page by checking its button. setupViewPager must run first to build the buttons; setActivePage
 * and getActivePage then work on child indices.
 */
package com.meltanix.mobile.ui.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.screens.landing_page.view.LandingPageAdapter;

public class PageIndicator extends RadioGroup {
    private int pageCount;

    public PageIndicator(Context context) {
        super(context);
        initOrientation();
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOrientation();
    }

    private void initOrientation() {
        setOrientation(HORIZONTAL);
    }

    /**
     * The adapter must be a LandingPageAdapter, and its real count sets how many buttons are
     * added.
     */
    public void setupViewPager(ViewPager viewPager) {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }

        pageCount = ((LandingPageAdapter) viewPager.getAdapter()).getRealCount();

        addPageButtons();
    }

    /**
     * The position must be a valid child index. Checking the button lets the RadioGroup uncheck
     * the previous one.
     */
    public void setActivePage(int positionOfSlide) {
        if (getChildCount() == 0) {
            return;
        }

        RadioButton radioButton = (RadioButton) getChildAt(positionOfSlide);
        radioButton.setChecked(true);
    }

    /**
     * Returns the first checked index, or 0 when none is checked.
     */
    public int getActivePage() {
        for (int i = 0; i < getChildCount(); i++) {
            RadioButton radioButton = (RadioButton) getChildAt(i);
            if (radioButton.isChecked()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Margins are set after addView because the button gets its RadioGroup layout params there.
     * With three pages, the 8px sides add up to 16px gaps between buttons.
     */
    private void addPageButtons() {
        RadioButton radioButton;
        for (int i = 0; i < pageCount; i++) {
            radioButton = createPageButton();
            addView(radioButton);
            if (i != 0) {
                ((LayoutParams) radioButton.getLayoutParams()).leftMargin = 8;
            }
            if (i != pageCount - 1) {
                ((LayoutParams) radioButton.getLayoutParams()).rightMargin = 8;
            }
        }

        invalidate();
    }

    private RadioButton createPageButton() {
        RadioButton radioButton;

        radioButton = new RadioButton(getContext());
        radioButton.setClickable(false);
        radioButton.setButtonDrawable(R.drawable.selector_page_indecator);

        return radioButton;
    }
}
