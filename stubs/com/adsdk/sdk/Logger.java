// Stand-in for the ad SDK's logger: only what its video listeners call, written to android.util.Log.
package com.adsdk.sdk;

import android.util.Log;

public final class Logger {

	public static void log(String message) {
		Log.d("AdSdk", message);
	}
}
