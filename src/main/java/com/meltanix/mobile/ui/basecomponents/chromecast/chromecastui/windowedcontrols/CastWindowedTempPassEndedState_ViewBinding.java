/*
 * Fills CastWindowedTempPassEndedState's parent and castingTo fields from the inflated layout when
 * ButterKnife binds it, and clears them on unbind. A missing id, or a view of the wrong type,
 * fails with an error naming the field.
 */
package com.meltanix.mobile.ui.basecomponents.chromecast.chromecastui.windowedcontrols;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;

public class CastWindowedTempPassEndedState_ViewBinding implements Unbinder {
    private CastWindowedTempPassEndedState target;

    public CastWindowedTempPassEndedState_ViewBinding(CastWindowedTempPassEndedState target) {
        // The control is its own source view, so lookups search its inflated children.
        this(target, target);
    }

    public CastWindowedTempPassEndedState_ViewBinding(CastWindowedTempPassEndedState target, View source) {
        this.target = target;

        target.parent = Utils.findRequiredViewAsType(source, R.id.parent, "field 'parent'", ConstraintLayout.class);
        target.castingTo = Utils.findRequiredViewAsType(source, R.id.casting_to, "field 'castingTo'", TextView.class);
    }

    @Override
    public void unbind() {
        CastWindowedTempPassEndedState target = this.target;
        // target is cleared before the fields, so a second unbind throws instead of running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.parent = null;
        target.castingTo = null;
    }
}
