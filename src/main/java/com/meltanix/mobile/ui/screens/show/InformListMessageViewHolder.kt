/*
 * Binds the unavailable-content message row. Whatever post is given, it only wires taps on the
 * block, its title and its message to the screen's InformMessageClickListener.
 */
package com.meltanix.mobile.ui.screens.show

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.dravetec.core.model.amcn.feeds.schema.Post
import com.dravetec.core.model.auth.AuthEntitlements
import com.dravetec.core.ui.fonts.CustomTextView
import com.meltanix.mobile.R
import com.meltanix.mobile.ui.screens.home.swimLane.BaseListViewHolder
import com.meltanix.mobile.ui.screens.home.swimLane.BaseViewCallback

class InformListMessageViewHolder(itemView: View) : BaseListViewHolder(itemView) {

    private val unavailableMessageBlock: ConstraintLayout = itemView.findViewById(R.id.clUnavailableMessageBlock)
    private val unavailableMessageTitle: CustomTextView = itemView.findViewById(R.id.tvUnavailableMessageTitle)
    private val unavailableMessage: CustomTextView = itemView.findViewById(R.id.tvUnavailableMessage)

    /**
     * post and userState are ignored. A non-null callback must implement
     * InformMessageClickListener, because the cast made when a view is tapped fails otherwise.
     */
    override fun bind(post: Post?, userState: AuthEntitlements?, callback: BaseViewCallback?) {
        // One shared listener goes on all three views, so a tap on any of them gives the same
        // callback. With a null callback, taps do nothing.
        val onClickListener = View.OnClickListener {
            if (callback != null) (callback as InformMessageClickListener).onInformMessageClick()
        }
        unavailableMessageBlock.setOnClickListener(onClickListener)
        unavailableMessageTitle.setOnClickListener(onClickListener)
        unavailableMessage.setOnClickListener(onClickListener)
    }

}
