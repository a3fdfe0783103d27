/*
 * Builds the sign-out row for settings lists. inflate creates the view from its layout, and the
 * constructor wires a tap on the text straight to the callback's onMvpdSignOutClick.
 */
package com.meltanix.mobile.ui.screens.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dravetec.core.ui.fonts.CustomTextView
import com.meltanix.mobile.R

class AccountSignOutVoyagerVH(itemView: View, private val callback: MvpdAccountViewHolder.MvpdAccountCallback) : RecyclerView.ViewHolder(itemView) {

    init {
        // The listener is wired once, when the holder is created, because the row has no per-item
        // data to rebind.
        itemView.findViewById<CustomTextView>(R.id.account_sign_out_voyager)
            .setOnClickListener { callback.onMvpdSignOutClick() }
    }

    companion object {
        @JvmStatic
        fun inflate(parent: ViewGroup, callback: MvpdAccountViewHolder.MvpdAccountCallback): AccountSignOutVoyagerVH {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_settings_sign_out_voyager, parent, false)
            return AccountSignOutVoyagerVH(view, callback)
        }
    }
}
