/*
 * Stand-in for the Piwik analytics SDK's Tracker, which no registry serves and whose server
 * cannot be reached here. It only logs what the real tracker would send.
 */
package org.piwik.sdk;

import android.app.Activity;
import android.util.Log;

public class Tracker {

	private static final String TAG = "Tracker";
	private final String baseUrl;
	private final int siteId;

	public Tracker(String baseUrl, int siteId) {
		this.baseUrl = baseUrl;
		this.siteId = siteId;
	}

	public void trackScreenView(String path, String title) {
		Log.i(TAG, "screen view " + path + " \"" + title + "\" for site " + siteId + " to " + baseUrl);
	}

	public void activityStop(Activity activity) {
		Log.i(TAG, "activity stop " + activity.getClass().getSimpleName() + " for site " + siteId + " to " + baseUrl);
	}
}
