package at.ages.produktwarnung.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Keeps the FCM token together with the app version code in private preferences. A stored token
 * counts as invalid once the version code differs.
 */
public class FirebaseTokenManager {
	private final Context context;
	private FirebaseTokenManager tokenManager;
	private static final String TAG = "FirebaseTokenManager";
	private static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private final static String PREF_NAME = "firebase_prefs";

	public FirebaseTokenManager(Context context) {
		// Only the application context is kept, so the async token listener holds no reference to
		// an activity.
		this.context = context.getApplicationContext();
	}

	public interface TokenCallback {
		void onSuccess(String token);

		void onFailure(Exception e);
	}

	/**
	 * Retrieves the Firebase token asynchronously and stores it in Shared Preferences
	 * @param callback Callback with either success or error
	 */
	public void registerInBackground(final TokenCallback callback) {
		Log.w(TAG, "Starting Firebase token registration");
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(task -> {
					if (!task.isSuccessful()) {
						Log.w(TAG, "Fetching FCM registration token failed", task.getException());
						if(callback != null) {
							callback.onFailure(task.getException());
						}
						return;
					}

					// Get new FCM registration token
					String token = task.getResult();

					// The token is stored before onSuccess, so getStoredRegistrationId already
					// returns it inside the callback. apply updates the in-memory preferences at
					// once.
					storeRegistrationId(token);

					Log.w(TAG, "FCM Registration Token received");

					if(callback != null) {
						callback.onSuccess(token);
					}
				});
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 * <p>
	 * Saves the given registration ID and the current app version code
	 */
	private void storeRegistrationId(String regId) {
		final int appVersion = getAppVersion();
		final SharedPreferences prefs = getSharedPreferences();
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.apply();
	}

	/**
	 * Gets the last stored firebase token in shared preferences.
	 *
	 * @return firebase registration ID or empty string if there is no existing
	 *         registration ID.
	 */
	public String getStoredRegistrationId() {
		final SharedPreferences prefs = getSharedPreferences();
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		// Check if app was updated
		// if so, new Firebase token is needed and empty string will be returned
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion();
		if (registeredVersion != currentVersion || registrationId.isEmpty()) {
			Log.w(TAG, "App version changed or token empty");
			return "";
		}

		return registrationId;
	}

	private SharedPreferences getSharedPreferences() {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private int getAppVersion() {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
}
