// Stand-in for the Moat analytics SDK (partner build, not served): an ad event at a playhead
// position.
package com.moat.analytics.mobile.amc;

public class MoatAdEvent {

    final MoatAdEventType eventType;
    final Integer adPlayhead;

    public MoatAdEvent(MoatAdEventType eventType, Integer adPlayhead) {
        this.eventType = eventType;
        this.adPlayhead = adPlayhead;
    }
}
