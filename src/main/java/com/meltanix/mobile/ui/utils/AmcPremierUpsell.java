/*
 * Provides a self-inflating upsell banner view. Every constructor inflates the layout into the
 * view itself and binds it, and a click on the root view is passed to whatever listener the host
 * has set through setAmcUpsellClickListener.
 */
package com.meltanix.mobile.ui.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meltanix.mobile.R;

public class AmcPremierUpsell extends FrameLayout {

    private AmcUpsellClickListener clickListener;

    @OnClick(R.id.root)
    void arrowClick(){
        // Clicks that arrive before a listener is set, or after the view is detached, are dropped.
        if (clickListener != null){
            clickListener.onClick();
        }
    }

    public interface AmcUpsellClickListener {
        void onClick();
    }

    public AmcPremierUpsell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public AmcPremierUpsell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AmcPremierUpsell(Context context) {
        super(context);
        initView();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching drops the listener so the view no longer refers to its host, and a view
        // attached again later needs the listener set again.
        if (clickListener != null) clickListener = null;
        super.onDetachedFromWindow();
    }

    private void initView() {
        inflate(this.getContext(), R.layout.layout_amc_premier_upsell, this);
        // Binding must follow inflation, because the root view only exists once the layout has
        // been added.
        ButterKnife.bind(this);
    }

    public void setAmcUpsellClickListener(AmcUpsellClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
