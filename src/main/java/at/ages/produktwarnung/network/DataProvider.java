/*
 * Fetches warnings and categories from the server via HttpConnect, parses the JSON arrays with
 * Gson and stores them through DatabaseHelper, and keeps a last-warning timestamp in
 * SharedPreferences. A missing or zero timestamp means a full download: getLastWarningDate returns
 * null for both cases, downloadWarningsSince turns null into 0, and a 0 makes it wipe the stored
 * items before inserting.
 */
package at.ages.produktwarnung.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import at.ages.produktwarnung.BooleanSerializer;
import at.ages.produktwarnung.Config;
import at.ages.produktwarnung.OverviewActivity;
import at.ages.produktwarnung.database.DatabaseHelper;
import at.ages.produktwarnung.model.Category;
import at.ages.produktwarnung.model.Item;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({ "UnusedDeclaration" })
public class DataProvider {

	private static final String PROPERTY_LAST_WARNING_DATE = "lastWarning";
	private static String TAG = "DataProvider";

	/**
	 * Start downloading from server
	 *
	 * @param context
	 * @param lastWarningDate
	 * @return true if success, else false
	 */
	public boolean downloadWarningsSince(Context context, Long lastWarningDate) {
		JSONObject outgoingObject = new JSONObject();

		if (lastWarningDate == null)
			lastWarningDate = 0L;

		try {
			// The body becomes {"since":0} for a full download, or carries the stored date for an
			// incremental one.
			outgoingObject.accumulate("since", lastWarningDate);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String jsonData = outgoingObject.toString();
		String strDownload = new HttpConnect(context).postJsonData(Config.BASE_SERVER + Config.SERVICE_GET_WARNINGS, jsonData);
		Log.i(TAG, "JSon: " + jsonData);
		Log.i(TAG, "Url: " + Config.BASE_SERVER + Config.SERVICE_GET_WARNINGS);
		Log.i(TAG, "Download warnings: " + strDownload);

		// HttpConnect yields null when there is no network, the status is not 200 or the call
		// throws; in that case the database is left unchanged and false is returned.
		if (strDownload != null) {
			GsonBuilder builder = new GsonBuilder();
			// Boolean fields of Item are read through BooleanSerializer instead of Gson's default
			// handling.
			builder.registerTypeAdapter(Boolean.class, new BooleanSerializer());
			Item[] items = builder.create().fromJson(strDownload, Item[].class);

			// For a full download the existing items are removed before the loop, so the stored
			// items come only from this response; for a nonzero date the new items are added to
			// what is already stored.
			DatabaseHelper databaseHelper = new DatabaseHelper(context);

			// clear warnings
			if(lastWarningDate == 0)
				databaseHelper.removeAllItems();

			// add all items to database
			for (Item i : items) {
				databaseHelper.addItem(i);
			}

			databaseHelper.closeDB();

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Start downloading from server
	 *
	 * @param context
	 * @return true if success, else false
	 */
	public boolean downloadCategories(Context context) {

		// A null body means no entity is set, so the request carries only the JSON Accept and
		// Content-type headers.
		String strDownload = new HttpConnect(context).postJsonData(Config.BASE_SERVER + Config.SERVICE_GET_CATEGORIES, null);
		Log.i(TAG, "Download categories: " + strDownload);
		if (strDownload != null) {
			Category[] categories = new Gson().fromJson(strDownload, Category[].class);

			DatabaseHelper databaseHelper = new DatabaseHelper(context);

			// add all categories to database
			for (Category category : categories) {
				// No removal step comes before these inserts, unlike the full warning download.
				databaseHelper.addCategory(category);
			}

			databaseHelper.closeDB();

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Get latest warning date
	 *
	 * @param context
	 * @return null if date was already set to 0
	 */
	public static Long getLastWarningDate(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(OverviewActivity.class.getSimpleName(), Context.MODE_PRIVATE);

		Long lastWarningDate = prefs.getLong(PROPERTY_LAST_WARNING_DATE, 0L);

		// Returns null both when the key is missing and after resetLastWarningDate has stored 0.
		if ((lastWarningDate == null) || (lastWarningDate == 0L)) {
			Log.i(TAG, "Last Warning not found");
			return null;
		}

		return lastWarningDate;
	}

	/**
	 * Reset latest warning date
	 *
	 * @param context
	 */
	public static void resetLastWarningDate(Context context) {
		setLastWarningDate(context, 0L);
	}

	/**
	 * Set latest warning date
	 *
	 * @param context
	 * @param lastWarningDate
	 */
	public static void setLastWarningDate(Context context, Long lastWarningDate) {
		SharedPreferences prefs = context.getSharedPreferences(OverviewActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(PROPERTY_LAST_WARNING_DATE, lastWarningDate);
		editor.commit();
	}
}
