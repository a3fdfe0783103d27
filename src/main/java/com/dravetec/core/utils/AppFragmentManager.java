/*
 * Supplies a BaseFragment instance for a given fragment class.
 */
package com.dravetec.core.utils;

import com.dravetec.core.ui.BaseFragment;

public interface AppFragmentManager {

    BaseFragment provideFragment(final Class fragmentName);
}
