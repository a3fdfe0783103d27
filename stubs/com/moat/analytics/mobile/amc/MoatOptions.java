// Stand-in for the Moat analytics SDK (partner build, not served): start options.
package com.moat.analytics.mobile.amc;

public class MoatOptions {
    public boolean loggingEnabled;
}
