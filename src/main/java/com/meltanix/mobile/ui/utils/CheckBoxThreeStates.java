/*
 * Adds a three-valued state (error, unchecked, checked) to a checkbox and shows it by swapping the
 * button drawable. Every constructor starts the box in UNCHECKED. setState stores the value and
 * redraws, and getState returns it.
 */
package com.meltanix.mobile.ui.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.IntDef;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.meltanix.mobile.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CheckBoxThreeStates extends AppCompatCheckBox {

    /**
     * SOURCE retention means the allowed values are checked only by lint at build time; at run
     * time any int can still reach setState.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {
            CheckBoxState.ERROR,
            CheckBoxState.UNCHECKED,
            CheckBoxState.CHECKED
    })
    public @interface CheckBoxState {
        int ERROR = -1;
        int UNCHECKED = 0;
        int CHECKED = 1;
    }

    /**
     * Kept apart from the checkbox's own checked flag, and setState never calls setChecked, so
     * isChecked and getState can disagree.
     */
    @CheckBoxState
    private int state;

    public CheckBoxThreeStates(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initState();
    }

    public CheckBoxThreeStates(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState();
    }

    public CheckBoxThreeStates(Context context) {
        super(context);
        initState();
    }

    private void initState() {
        this.state = CheckBoxState.UNCHECKED;
        updateButtonDrawable();
    }

    private void updateButtonDrawable() {
        // This default keeps the unchecked image for any int outside the three constants; for
        // example, setState(5) shows the unchecked box while getState returns 5.
        int drawableId = R.drawable.ic_check_box_unchecked;
        switch (state) {
            case CheckBoxState.ERROR:
                drawableId = R.drawable.ic_check_box_error;
                break;
            case CheckBoxState.UNCHECKED:
                drawableId = R.drawable.ic_check_box_unchecked;
                break;
            case CheckBoxState.CHECKED:
                drawableId = R.drawable.ic_check_box_checked;
                break;
        }
        setButtonDrawable(drawableId);
    }

    public @CheckBoxState int getState() {
        return state;
    }

    public void setState(@CheckBoxState int state) {
        // The drawable is redrawn on every call, even when the state has not changed.
        this.state = state;
        updateButtonDrawable();
    }
}
