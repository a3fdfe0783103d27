/*
 * Hosts the extras screen, supplying ExtrasMobileFragment as its main fragment and choosing the
 * tablet or phone activity class when a start intent is built.
 */
package com.meltanix.mobile.ui.screens.extras

import android.content.Context
import android.content.Intent
import com.dravetec.core.model.amcn.feeds.schema.Post
import com.dravetec.core.ui.BaseFragment
import com.meltanix.mobile.MobileAppClass
import com.meltanix.mobile.ui.basecomponents.BaseMobileActivity

open class ExtrasMobileActivity : BaseMobileActivity() {

    override fun getMainFragment(post: Post?): BaseFragment {
        return this.createFragment(post)
    }

    /**
     * This is open so that subclasses can supply a different fragment for the same post.
     */
    protected open fun createFragment(post: Post?): ExtrasMobileFragment {
        return ExtrasMobileFragment.newInstance(post)
    }

    protected override fun isReturnNavigation(): Boolean { return true }

    companion object {
        fun getStartIntent(context: Context): Intent {

            // Both branches run the same screen logic, since the tablet class only extends this
            // one.
            return if (MobileAppClass.isTablet()) {
                Intent(context, ExtrasTabletActivity::class.java)
            } else {
                Intent(context, ExtrasMobileActivity::class.java)
            }
        }

    }
}
