/*
 * Groups account-flow analytics events as nested classes. Each class fixes a category, action and
 * label for BaseAnalyticsEvent and passes the selected post through. Error variants also pass the
 * error description under CustomDimensions.EVENT_TYPE, and subscription events pass campaign
 * parameters through addCampaignParams. The nested objects SignUpPage, SignInPage and
 * CompleteProfile only act as namespaces, so the same short name, such as Email, appears under
 * different categories.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.analytics.CustomDimensions
import com.dravetec.core.model.amcn.feeds.schema.Post

object Account {

    /**
     * Successful sign-up: account category, sign_up action, SUCCESS label.
     */
    class SignUp(selectedPost: Post?) : BaseAnalyticsEvent(
        BaseAnalyticsEvent.Category.account,
        BaseAnalyticsEvent.Action.sign_up,
        BaseAnalyticsEvent.Label.SUCCESS,
        selectedPost,
    )

    /**
     * Same category and action as SignUp; only the label, ERROR, and the error description differ.
     */
    class SignUpError(selectedPost: Post?, errorDescription: String?) : BaseAnalyticsEvent(
        BaseAnalyticsEvent.Category.account,
        BaseAnalyticsEvent.Action.sign_up,
        BaseAnalyticsEvent.Label.ERROR,
        selectedPost,
    ) {
        /**
         * This init block runs after the BaseAnalyticsEvent constructor, so the parameter is added
         * to an already built base. The description may be null.
         */
        init {
            addAdditionalParam(CustomDimensions.EVENT_TYPE, errorDescription)
        }
    }

    /**
     * Successful sign-in, the counterpart of SignUp with the sign_in action.
     */
    class SignIn(selectedPost: Post?) : BaseAnalyticsEvent(
        BaseAnalyticsEvent.Category.account,
        BaseAnalyticsEvent.Action.sign_in,
        BaseAnalyticsEvent.Label.SUCCESS,
        selectedPost,
    )

    /**
     * Failed sign-in; it passes the error description the same way SignUpError does.
     */
    class SignInError(selectedPost: Post?, errorDescription: String?) : BaseAnalyticsEvent(
        BaseAnalyticsEvent.Category.account,
        BaseAnalyticsEvent.Action.sign_in,
        BaseAnalyticsEvent.Label.ERROR,
        selectedPost,
    ) {
        init {
            addAdditionalParam(CustomDimensions.EVENT_TYPE, errorDescription)
        }
    }

    /**
     * Forgot-password action with the NONE label and no extra parameters.
     */
    class ForgotPassword(selectedPost: Post?) : BaseAnalyticsEvent(
        BaseAnalyticsEvent.Category.account,
        BaseAnalyticsEvent.Action.forgot_password,
        BaseAnalyticsEvent.Label.NONE,
        selectedPost,
    )

    /**
     * Label.success here is a separate member from the Label.SUCCESS used by SignUp and SignIn.
     */
    class PersonalDetailsComplete(selectedPost: Post?) : BaseAnalyticsEvent(
        BaseAnalyticsEvent.Category.account,
        BaseAnalyticsEvent.Action.complete_profile,
        BaseAnalyticsEvent.Label.success,
        selectedPost,
    )

    /**
     * Accept click on the sign-up confirmation; AcceptPoliciesCancel below differs only by the
     * CANCEL label.
     */
    class AcceptPoliciesAccept(selectedPost: Post?) : BaseAnalyticsEvent(
        BaseAnalyticsEvent.Category.amcp_sign_up_confirmation,
        BaseAnalyticsEvent.Action.click,
        BaseAnalyticsEvent.Label.ACCEPT,
        selectedPost,
    )

    class AcceptPoliciesCancel(selectedPost: Post?) : BaseAnalyticsEvent(
        BaseAnalyticsEvent.Category.amcp_sign_up_confirmation,
        BaseAnalyticsEvent.Action.click,
        BaseAnalyticsEvent.Label.CANCEL,
        selectedPost,
    )

    /**
     * Subscription event whose campaign map is handed to addCampaignParams when the event is
     * constructed.
     */
    class Subscribe(selectedPost: Post?, campaignParams: Map<String, String>) : BaseAnalyticsEvent(
        BaseAnalyticsEvent.Category.account,
        BaseAnalyticsEvent.Action.subscribe,
        BaseAnalyticsEvent.Label.NONE,
        selectedPost,
    ) {
        init {
            addCampaignParams(campaignParams)
        }
    }

    class UpgradeError(
        selectedPost: Post?,
        campaignParams: Map<String, String>,
        errorDescription: String?,
    ) : BaseAnalyticsEvent(
        BaseAnalyticsEvent.Category.account,
        BaseAnalyticsEvent.Action.upgrade_error,
        BaseAnalyticsEvent.Label.NONE,
        selectedPost,
    ) {
        /**
         * Campaign parameters are added first and the error description second, in this order.
         */
        init {
            addCampaignParams(campaignParams)
            addAdditionalParam(CustomDimensions.EVENT_TYPE, errorDescription)
        }
    }

    /**
     * Sign-up page events use the account_sign_up_page category. Check and Uncheck both carry the
     * TERMS label, while the typing events carry the field label.
     */
    object SignUpPage {

        object StartedTyping {

            class Email(selectedPost: Post?) : BaseAnalyticsEvent(
                BaseAnalyticsEvent.Category.account_sign_up_page,
                BaseAnalyticsEvent.Action.started_typing,
                BaseAnalyticsEvent.Label.EMAIL,
                selectedPost,
            )

            class Password(selectedPost: Post?) : BaseAnalyticsEvent(
                BaseAnalyticsEvent.Category.account_sign_up_page,
                BaseAnalyticsEvent.Action.started_typing,
                BaseAnalyticsEvent.Label.PASSWORD,
                selectedPost,
            )
        }

        class Check(selectedPost: Post?) : BaseAnalyticsEvent(
            BaseAnalyticsEvent.Category.account_sign_up_page,
            BaseAnalyticsEvent.Action.check,
            BaseAnalyticsEvent.Label.TERMS,
            selectedPost,
        )

        class Uncheck(selectedPost: Post?) : BaseAnalyticsEvent(
            BaseAnalyticsEvent.Category.account_sign_up_page,
            BaseAnalyticsEvent.Action.uncheck,
            BaseAnalyticsEvent.Label.TERMS,
            selectedPost,
        )
    }

    /**
     * The same typing events under account_sign_in_page; this page has no check events.
     */
    object SignInPage {

        object StartedTyping {

            class Email(selectedPost: Post?) : BaseAnalyticsEvent(
                BaseAnalyticsEvent.Category.account_sign_in_page,
                BaseAnalyticsEvent.Action.started_typing,
                BaseAnalyticsEvent.Label.EMAIL,
                selectedPost,
            )

            class Password(selectedPost: Post?) : BaseAnalyticsEvent(
                BaseAnalyticsEvent.Category.account_sign_in_page,
                BaseAnalyticsEvent.Action.started_typing,
                BaseAnalyticsEvent.Label.PASSWORD,
                selectedPost,
            )
        }
    }

    /**
     * First-field typing events for the complete_profile_page category: first name, last name and
     * zip.
     */
    object CompleteProfile {

        object StartedTyping {

            class FirstName(selectedPost: Post?) : BaseAnalyticsEvent(
                BaseAnalyticsEvent.Category.complete_profile_page,
                BaseAnalyticsEvent.Action.started_typing,
                BaseAnalyticsEvent.Label.FIRST_NAME,
                selectedPost,
            )

            class LastName(selectedPost: Post?) : BaseAnalyticsEvent(
                BaseAnalyticsEvent.Category.complete_profile_page,
                BaseAnalyticsEvent.Action.started_typing,
                BaseAnalyticsEvent.Label.LAST_NAME,
                selectedPost,
            )

            class Zip(selectedPost: Post?) : BaseAnalyticsEvent(
                BaseAnalyticsEvent.Category.complete_profile_page,
                BaseAnalyticsEvent.Action.started_typing,
                BaseAnalyticsEvent.Label.ZIP,
                selectedPost,
            )
        }
    }
}
