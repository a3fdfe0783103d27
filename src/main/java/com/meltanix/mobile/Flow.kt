package com.meltanix.mobile

import android.app.Activity
import android.content.Intent
import com.dravetec.core.RequestCode
import com.meltanix.mobile.ui.basecomponents.BaseMobileActivity
import com.meltanix.mobile.ui.screens.amcSignIn.view.AmcSignInMobileActivity
import com.meltanix.mobile.ui.screens.signin.SignInMobileActivity

/**
 * Opens the TV provider picker from the account screens; the result comes back to the current
 * screen under REQUEST_CODE_ACCOUNT_MVPD_SIGN_IN.
 */
fun openMvpdPickerFromAccount(activity: Activity) {
    val intent = SignInMobileActivity.getIntent(activity)
    // This flag asks SignInMobileActivity to show its back button when it is opened this way.
    intent.putExtra(SignInMobileActivity.EXTRA_SHOW_BACK_BUTTON, true)
    startForResult(activity, intent, RequestCode.REQUEST_CODE_ACCOUNT_MVPD_SIGN_IN)
}

/**
 * Opens the network account sign-in; the result comes back to the current screen under
 * REQUEST_CODE_AMC_ACCOUNT_SIGN_IN.
 */
fun openAmcSignIn(activity: Activity) {
    startForResult(activity, AmcSignInMobileActivity.getIntent(activity), RequestCode.REQUEST_CODE_AMC_ACCOUNT_SIGN_IN)
}

/**
 * Started from the screen's current fragment, so the result reaches the fragment that asked.
 */
private fun startForResult(activity: Activity, intent: Intent, requestCode: Int) {
    // An activity that is not a BaseMobileActivity, or that has no current fragment, starts the
    // screen itself and gets the result in its own onActivityResult.
    val fragment = (activity as? BaseMobileActivity)?.currentFragment
    if (fragment != null) {
        fragment.startActivityForResult(intent, requestCode)
    } else {
        activity.startActivityForResult(intent, requestCode)
    }
}
