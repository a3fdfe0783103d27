/*
 * Input filter for the password field that blocks leading whitespace and trims multi-character
 * input.
 */
package com.meltanix.mobile.ui.screens.amcSignUp;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;

import java.util.Arrays;

public class PasswordFilter implements InputFilter {

    private PasswordFilter() {
    }

    /**
     * Appends the new filter after the field's existing ones, so earlier filters such as a length
     * limit keep applying.
     */
    public static PasswordFilter listenFor(EditText editText) {
        PasswordFilter inputFilter = new PasswordFilter();
        InputFilter[] oldFilters = editText.getFilters();
        InputFilter[] newFilters = Arrays.copyOf(oldFilters, oldFilters.length + 1);
        newFilters[newFilters.length - 1] = inputFilter;
        editText.setFilters(newFilters);
        return inputFilter;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                               int dend) {
        // Whitespace-only input at position 0 is rejected with an empty replacement: typing a
        // space at the very start inserts nothing.
        if (!TextUtils.isEmpty(source) && dstart == 0 && TextUtils.isEmpty((source.toString().trim()))) {
            return "";
        }
        // A paste of "  abc " becomes "abc". Single typed characters pass unchanged, so spaces
        // later in the password remain possible.
        return source.length() > 1 ? source.toString().trim() : source;
    }
}
