// Stand-in for the New Relic video agent (not served): the agent's log switch.
package com.newrelic.videoagent;

public class NRLog {

    static boolean enabled;

    public static void enable() {
        enabled = true;
    }
}
