/*
 * Closed hierarchy of login and logout analytics events; every variant is a data-free singleton,
 * so a when over AuthEvent can stay exhaustive.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.analytics.base.BaseEvent

sealed class AuthEvent: BaseEvent {
    sealed class Login : AuthEvent() {
        object Active : Login()
        object SSO : Login()
        object TempPass : Login()
    }
    sealed class Logout : AuthEvent() {
        object Active : Logout()
        object Passive : Logout()
        object TempPass : Logout()
    }
}
