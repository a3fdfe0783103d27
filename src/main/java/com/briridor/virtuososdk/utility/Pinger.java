package com.briridor.virtuososdk.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

/**
 * Names the provider of a non-cellular connection for the analytics "provider" value: the
 * network's own name (e.g. the Wi-Fi network) where the system gives one, else its type.
 */
public class Pinger {

	public String providerfromPing() {
		Context context = CommonUtil.getApplicationContext();
		ConnectivityManager cm = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// No active network, or one not connected, gives null rather than a type name.
		if (info == null || !info.isConnected()) {
			return null;
		}
		String name = info.getExtraInfo();
		// The system reports "<unknown ssid>" when the name is hidden; the type name is used then.
		if (!TextUtils.isEmpty(name) && !"<unknown ssid>".equals(name)) {
			// Wi-Fi names come quoted, e.g. "\"MyNet\"" becomes MyNet.
			return name.replace("\"", "");
		}
		return info.getTypeName();
	}
}
