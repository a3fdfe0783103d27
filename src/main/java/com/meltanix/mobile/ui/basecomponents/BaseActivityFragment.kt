/*
 * Base fragment that resolves its host as a BaseMobileActivity and shows the timed-out dialog
 * through its own child fragment manager; updateScreen does nothing here.
 */
package com.meltanix.mobile.ui.basecomponents

import com.dravetec.core.ui.BaseFragment
import com.meltanix.mobile.ui.screens.premiere.TimedOutDialogFragment

open class BaseActivityFragment : BaseFragment() {

    /**
     * Yields null rather than throwing when there is no host activity or the host is another
     * activity type.
     */
    override fun getBaseActivity(): BaseMobileActivity? = activity as? BaseMobileActivity

    override fun updateScreen() {

    }

    override fun showTimedOutDialog() {
        TimedOutDialogFragment.newInstance().show(childFragmentManager, TIMED_OUT_DIALOG_TAG)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        val TIMED_OUT_DIALOG_TAG = "timed_out_dialog"
    }
}
