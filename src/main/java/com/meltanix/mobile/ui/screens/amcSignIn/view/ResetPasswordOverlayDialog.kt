/*
 * Overlay with a reset-password notice; tapping its confirm text opens the reset page in the web
 * view navigation activity.
 */
package com.meltanix.mobile.ui.screens.amcSignIn.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.meltanix.mobile.R
import com.meltanix.mobile.ui.basecomponents.overlay.BaseMobileOverlayFragment
import com.meltanix.mobile.ui.screens.webviewnav.WebViewNavigationMobileActivity

class ResetPasswordOverlayDialog : BaseMobileOverlayFragment() {

    /**
     * Passing false leaves attaching the view to the caller; the result is null when no inflater
     * is given.
     */
    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?): View? {
        return inflater?.inflate(R.layout.dialog_reset_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the layout has no tv_got_it view, no listener is set. The tap opens the page without
        // dismissing the overlay, and it does nothing when the fragment has no context.
        view.findViewById<TextView>(R.id.tv_got_it)?.setOnClickListener {
            val intent = WebViewNavigationMobileActivity.getIntent(context, RESET_PASSWORD_URL)
            context?.startActivity(intent)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val RESET_PASSWORD_URL = "https://www.tvnetwork.example/password"
    }
}
