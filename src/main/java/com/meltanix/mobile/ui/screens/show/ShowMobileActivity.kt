/*
 * Hosts the show screen in portrait through a ShowMobileHolderFragment and passes it a flag read
 * from the launch intent. It also relays picker selections to a listener that a parent fragment
 * registers through setParentFragmentPickerListener.
 */
package com.meltanix.mobile.ui.screens.show

import android.content.pm.ActivityInfo
import android.os.Bundle
import com.dravetec.core.model.amcn.feeds.schema.Post
import com.dravetec.core.ui.BaseFragment
import com.meltanix.mobile.ui.basecomponents.BaseMobileActivity
import com.meltanix.mobile.ui.utils.background.BackgroundConfig

open class ShowMobileActivity : BaseMobileActivity(), PickerListener, BackgroundConfig {

    private var parentPickerListener: PickerListener? = null
    private var fromSecondaryExtras = false

    override fun getMainFragment(startPost: Post?): BaseFragment {
        return createHolderFragment(startPost)
    }

    fun setParentFragmentPickerListener(pickerListener: PickerListener?) {
        this.parentPickerListener = pickerListener
    }

    fun getParentFragmentPickerListener() = this.parentPickerListener

    override fun getDefaultScreenOrientation() = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    protected open fun createHolderFragment(startPost: Post?): ShowMobileHolderFragment {
        return ShowMobileHolderFragment.newInstance(fromSecondaryExtras)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Reads SECONDARY_EXTRAS from the ADDITIONAL_EXTRAS bundle and uses false if either is
        // missing. This runs before super.onCreate so the flag is already set if the base class
        // builds the main fragment during that call.
        fromSecondaryExtras = intent?.getBundleExtra("ADDITIONAL_EXTRAS")?.getBoolean("SECONDARY_EXTRAS") ?: false
        super.onCreate(savedInstanceState)
    }

    /**
     * With no registered listener, the selection is dropped and Unit is returned.
     */
    override fun onItemChanged(selectedPost: Post) = parentPickerListener?.onItemChanged(selectedPost) ?: Unit
}
