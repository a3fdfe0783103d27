// Stand-in for the Nielsen App SDK (not served): receives the SDK's events.
package com.nielsen.app.sdk;

public interface IAppNotifier {
    void onAppSdkEvent(long timestamp, int code, String description);
}
