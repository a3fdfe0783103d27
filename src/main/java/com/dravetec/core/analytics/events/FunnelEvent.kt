/*
 * Sealed funnel events: a data-free account-creation singleton plus join-click and sign-up-error
 * events that wrap their own input objects.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.analytics.base.BaseEvent

sealed class FunnelEvent : BaseEvent {
    object AccountCreation : FunnelEvent()
    class AmcpJoinClick(val input: AmcpJoinClickEventInput) : FunnelEvent()
    class AmcnSignUpError(val input: AmcnSignUpErrorEventInput) : FunnelEvent()
}
