/*
 * Styles a clickable stretch of text in white, underlined only when asked, and forwards taps to a
 * SpanPositionClickListener given at construction.
 */
package com.meltanix.mobile.ui.utils;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.meltanix.mobile.R;

public class CustomClickableSpan extends ClickableSpan {
    private SpanPositionClickListener clickListener;
    private Context context;
    /**
     * Defaults to false, so the two-argument constructor draws the span without an underline.
     */
    private boolean underlined = false;

    public CustomClickableSpan(Context context, SpanPositionClickListener ll) {
        this.clickListener = ll;
        this.context = context;
    }

    public CustomClickableSpan(Context context, boolean underlined, SpanPositionClickListener ll) {
        this.clickListener = ll;
        this.context = context;
        this.underlined = underlined;
    }

    @Override
    public void onClick(View widget) {
        // Each tap calls the listener, and the clicked view is not passed on.
        clickListener.spanClicked();
    }

    @Override
    public void updateDrawState(TextPaint drawState) {
        // Overrides the link color the text view would apply, so the span is drawn white whatever
        // the theme.
        drawState.setColor(context.getResources().getColor(R.color.white));
        drawState.setUnderlineText(underlined);
    }

    public interface SpanPositionClickListener {
        void spanClicked();
    }
}
