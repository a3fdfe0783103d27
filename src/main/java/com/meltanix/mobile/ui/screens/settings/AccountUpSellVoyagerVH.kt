/*
 * Builds the settings up-sell row with two actions. Learn-more forwards straight to the callback.
 * Subscriber sign-in first signs the current session out and only then asks the callback to start
 * sign-in. Both listeners are attached once, when the holder is created.
 */
package com.meltanix.mobile.ui.screens.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dravetec.core.adobe.SharedAuthModelImpl
import com.dravetec.core.ui.fonts.CustomTextView
import com.meltanix.mobile.R

class AccountUpSellVoyagerVH(itemView: View, mAmcAccountCallback: AmcAccountViewHolder.AmcAccountCallback) : RecyclerView.ViewHolder(itemView) {
    private val callback: AmcAccountViewHolder.AmcAccountCallback

    init {
        callback = mAmcAccountCallback
        // The null-safe lookups let the layout omit either action, and a missing view simply gets
        // no listener.
        itemView.findViewById<CustomTextView>(R.id.account_upsell_learn_more)?.apply {
            setOnClickListener { callback.onLearnMoreClick() }
        }
        itemView.findViewById<CustomTextView>(R.id.account_upsell_subscriber_sign_in)?.apply {
            setOnClickListener {
                // Sign-in is raised only after logout emits, so it starts from a signed-out state;
                // if logout never emits or fails, nothing happens.
                SharedAuthModelImpl.logout().subscribe({
                    callback.onAmcSignInClick()
                }, { })
            }
        }
    }

    /**
     * This is the factory for the row. It inflates the view without attaching it to the parent, as
     * RecyclerView requires.
     */
    companion object {
        @JvmStatic
        fun inflate(parent: ViewGroup, mAmcAccountCallback: AmcAccountViewHolder.AmcAccountCallback): AccountUpSellVoyagerVH {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_settings_up_sell_voyager, parent, false)
            return AccountUpSellVoyagerVH(view, mAmcAccountCallback)
        }
    }
}
