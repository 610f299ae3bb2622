/*
 * Shows one product warning chosen by the id in the launching intent. The item is read from the
 * local database; if it is absent, a background task downloads categories and newer warnings and
 * then calls configureViews on the UI thread. configureViews fills the text fields, formats dates,
 * turns the stored markup into plain text and wires the thumbnail to a fullscreen image dialog.
 * The share intent and the browser menu entry both use a URL made from the share_url string plus
 * the id. Whether the fullscreen dialog was open is saved in onSaveInstanceState and restored in
 * configureViews.
 */
package at.ages.produktwarnung;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ShareActionProvider;
import android.widget.TextView;
import android.widget.Toast;

import at.ages.produktwarnung.database.DatabaseHelper;
import at.ages.produktwarnung.model.Item;
import at.ages.produktwarnung.network.DataProvider;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.piwik.sdk.Tracker;

public class DetailActivity extends Activity {

	static final String TAG = "DetailActivity";

	private ShareActionProvider shareActionProvider = null;
	/**
	 * Kept so that configureViews, which may run later after a download, can still restore the
	 * fullscreen dialog state.
	 */
	private Bundle savedInstanceState = null;
	private String name = null;
	private String url = null;
	private Dialog fullscreenImageDialog = null;
	private DownloadWarningsTask downloadWarningTask = null;
	private Item item = null;
	private Long id = null;
	private DatabaseHelper db = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.savedInstanceState = savedInstanceState;

		setContentView(R.layout.activity_detail);

		// The intent must carry extras. If the id key is missing, Bundle.getLong yields 0.
		id = getIntent().getExtras().getLong(getString(R.string.EXTRA_ID));
		// The id is appended as text, e.g. id 42 gives share_url followed by "42".
		url = getString(R.string.share_url);
		url += id;

		if (getActionBar() != null)
			getActionBar().setDisplayHomeAsUpEnabled(true);

		db = new DatabaseHelper(getBaseContext());

		Log.d(TAG, "id = " + id);
		
		item = db.getItem(id);
		
		// With no local item, the views stay empty until the download task finishes and calls
		// configureViews.
		if(item != null){
			configureViews();
		}else{
			if(downloadWarningTask == null){
				downloadWarningTask = new DownloadWarningsTask();
				downloadWarningTask.execute();
			}
			
		}
		

	}

	private void configureViews() {
		
		// Reads the item again because, when called after a download, the earlier lookup may have
		// returned null.
		item = db.getItem(id);
		
		if(item != null){
			
			String datestr = "";
			try {
				long unixdate = item.getDate();
				// Dates are stored in seconds and multiplied into milliseconds. A date of 0 counts
				// as unset and leaves the field empty.
				if (unixdate != 0) {
					DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(unixdate * 1000L);
					datestr = df.format(cal.getTime());
				}
	
			} catch (Exception e) {
			}
			
	
			String typestr = "";
			// Type 0 is a recall, 1 a warning; any other value shows the security-info label.
			if (item.getType() == 0) {
				typestr = getString(R.string.label_callback);
			} else if (item.getType() == 1) {
				typestr = getString(R.string.label_warning);
			} else {
				typestr = getString(R.string.label_securityinfo);
			}
	
			((TextView) findViewById(R.id.date)).setText(datestr);
			((TextView) findViewById(R.id.type)).setText(typestr);
	
			name = item.getName();
			((TextView) findViewById(R.id.name)).setText(name);
			// Updates the share subject now that name is known. If the menu is not built yet,
			// onCreateOptionsMenu sets it later.
			setShareIntent(getDefaultShareIntent());
	
	
			// A new dialog is built on every call. It loads the same image URL as the thumbnail:
			// base server, image action and "&id=" plus the item's image id.
			fullscreenImageDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			fullscreenImageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			fullscreenImageDialog.setCancelable(true);
			fullscreenImageDialog.setContentView(R.layout.fullscreen_image);
			ImageView fullscreenImage = fullscreenImageDialog.findViewById(R.id.fullscreenImage);
			ImageLoader.getInstance().displayImage(Config.BASE_SERVER + Config.SERVICE_GET_IMAGE_BY_ID + "&id=" + item.getImage(), fullscreenImage);
	
			fullscreenImage.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View arg0) {
					fullscreenImageDialog.dismiss();
				}
			});
			
			// Reopens the dialog only when the saved state says it was showing before the activity
			// was recreated.
			if (savedInstanceState != null && savedInstanceState.getBoolean(getString(R.string.EXTRA_SHOW_IMAGE))){
				if (fullscreenImageDialog != null) {
					fullscreenImageDialog.show();
				}
			}
			
	
			ImageView image = findViewById(R.id.image);
			// The placeholder stays visible until the image loader replaces it.
			image.setImageDrawable(getResources().getDrawable(R.drawable.image_placeholder));
			ImageLoader.getInstance().displayImage(Config.BASE_SERVER + Config.SERVICE_GET_IMAGE_BY_ID + "&id=" + item.getImage(), image);
	
			image.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View arg0) {
					// Send a screen view.
					Tracker t = ((Produktwarnung) getApplication()).getTracker();
					t.trackScreenView("/fullscreen", "Fullscreen");
					fullscreenImageDialog.show();
				}
			});
	
			String reasonstr = "";
			reasonstr = item.getReason();
			// Reason, traffic and manufacturer are expected non-null; an empty value shows "-".
			// Best-before and batch number below also accept null.
			if (reasonstr.isEmpty()){
				reasonstr = "-";
			}
			((TextView) findViewById(R.id.reason)).setText(reasonstr);
	
			String trafficstr = "";
			trafficstr = item.getTraffic();
			if (trafficstr.isEmpty()){
				trafficstr = "-";
			}
			((TextView) findViewById(R.id.traffic)).setText(trafficstr);
	
			String manufactorerstr = "";
			manufactorerstr = item.getManufacturer();
			if (manufactorerstr.isEmpty()){
				manufactorerstr = "-";
			}
			((TextView) findViewById(R.id.manufactorer)).setText(manufactorerstr);
	
	
			String bestbeforestr = "";
			bestbeforestr = item.getBestbeforestring();
			// Free-text best-before wins. Otherwise the numeric date in seconds is formatted, and
			// 0 or a failure gives "-".
			if(bestbeforestr == null || bestbeforestr.isEmpty()){
				try {
					long unixdate = item.getBestbefore();
					if (unixdate != 0) {
						DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
						Calendar cal = Calendar.getInstance();
						cal.setTimeInMillis(unixdate * 1000L);
						bestbeforestr = df.format(cal.getTime());
					} else {
						bestbeforestr = "-";
					}
				} catch (Exception e) {
					bestbeforestr = "-";
				}
			}
			((TextView) findViewById(R.id.bestbefore)).setText(bestbeforestr);
	
			String batchnrstr = "";
			batchnrstr = item.getBatchnumber();
			if (batchnrstr == null || batchnrstr.isEmpty()){
				batchnrstr = "-";
			}
			((TextView) findViewById(R.id.batchnumber)).setText(batchnrstr);
	
			String descriptionstr = "";
			descriptionstr = item.getDescription();
	
			String moreinfostr = "";
			// Title and body are prefixed with blank lines so they stand apart from the
			// description.
			if (!item.getMoreinfotitle().isEmpty())
				moreinfostr += "\n\n\n\n" + item.getMoreinfotitle();
			if (!item.getMoreinfo().isEmpty())
				moreinfostr += "\n\n" + item.getMoreinfo();
	
			// fix in der datenbank fuer Einträge, die ganz hässlich mit
			// einem " - external-link-new-window "Opens external link in new
			// window"" anfangen, soll der moreinfotext korrekt angezeigt werden
			moreinfostr = moreinfostr.replace(" - external-link-new-window \\\"Opens external link in new window\\\"", "");
	
			// Lazily matches each link tag, group 1 being the target and group 2 the visible text.
			String patternLink = "<link (.*?)\\>(.*?)\\</link>";
			Pattern pl = Pattern.compile(patternLink);
			Matcher ml = pl.matcher(moreinfostr);
			while (ml.find()) {
				MatchResult match = ml.toMatchResult();
				Log.d(TAG, match.groupCount() + ": " + match.group(1) + ", " + match.group(2));
				if (match.groupCount() >= 2) {
					// links suchen und ersetzen
					String linktext = "";
					if (match.group(1).equals(match.group(2))) {
						linktext = match.group(1) + " ";
					} else {
						linktext = match.group(2) + " (" + match.group(1) + ") ";
					}
					// Only the opening tag and text are replaced; the leftover closing tag is
					// stripped by the generic tag removal below. Example: "<link a>b</link>"
					// becomes "b (a) ", and "<link a>a</link>" becomes "a ".
					moreinfostr = moreinfostr.replace("<link " + match.group(1) + ">" + match.group(2), linktext);
				}
	
			}
	
			// The more-info block is appended only when its body is non-empty, so a title on its
			// own is dropped.
			descriptionstr += (!item.getMoreinfo().isEmpty()) ? moreinfostr : "";
	
			// erstmal diverse html-tags ersetzen oder loeschen
			descriptionstr = descriptionstr.replace("<br />", "\n");
			// Line breaks and list items must be turned into text before the catch-all tag removal
			// at the end, or they would vanish without leaving a newline.
			descriptionstr = descriptionstr.replace("<br/>", "\n");
			descriptionstr = descriptionstr.replace("&nbsp;", " ");
			descriptionstr = descriptionstr.replace("&quot;", "\"");
			descriptionstr = descriptionstr.replace("&amp;", "&");
			descriptionstr = descriptionstr.replace("<li>", "\n- ");
			descriptionstr = descriptionstr.replace("</ul>", "\n");
			descriptionstr = descriptionstr.replace("</ol>", "\n");
			// Removes every remaining tag, including closing link tags.
			descriptionstr = descriptionstr.replaceAll("<(.*?)\\>", "");
		
			//anhaengen des Fusstexts fuer die Rueckrufe
			if (item.getType() == 0)
				descriptionstr += (!descriptionstr.isEmpty() ? "\n\n\n\n" : "") + getString(R.string.footer_text_callback);
			
	
			((TextView) findViewById(R.id.description)).setText(!descriptionstr.isEmpty() ? descriptionstr : "-");
	
			// The action bar shows the type label rather than the item name.
			if (getActionBar() != null)
				getActionBar().setTitle(typestr);
	
		}else{
			// Reached when the item is still missing, including after a successful download that
			// did not contain it.
			Log.e(TAG, "Item with id <" + id + "> not found");
			Toast.makeText(this, "Eintrag nicht gefunden", Toast.LENGTH_LONG).show();
		}
		
		
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Get Tracker.
		Tracker t = ((Produktwarnung) getApplication()).getTracker();
		// item is null while a download is pending, and then no screen view is recorded.
		if(item != null){
			t.trackScreenView("/detail", item.getName());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Get Tracker.
		Tracker t = ((Produktwarnung) getApplication()).getTracker();
		// Stop the tracker when it is no longer needed.
		t.activityStop(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The flag is stored before dismissing, so configureViews can show the dialog again after
		// recreation.
		if (fullscreenImageDialog != null) {
			outState.putBoolean(getString(R.string.EXTRA_SHOW_IMAGE), fullscreenImageDialog.isShowing());
			if (fullscreenImageDialog.isShowing()) {
				fullscreenImageDialog.dismiss();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate menu resource file.
		getMenuInflater().inflate(R.menu.menu_detail, menu);

		// Locate MenuItem with ShareActionProvider
		MenuItem item = menu.findItem(R.id.action_share);
		// Fetch and store ShareActionProvider
		shareActionProvider = (ShareActionProvider) item.getActionProvider();
		// Attach an intent to this ShareActionProvider. You can update this at any time,
		// like when the user selects a new piece of data they might like to share.
		shareActionProvider.setShareIntent(getDefaultShareIntent());


		// The browser entry opens the same URL that is shared.
		MenuItem browserItem = menu.findItem(R.id.action_browser);
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		browserItem.setIntent(i);

		// Return true to display menu
		return super.onCreateOptionsMenu(menu);
	}

	// Call to update the share intent
	private void setShareIntent(Intent shareIntent) {
		// The provider is null until onCreateOptionsMenu has run.
		if (shareActionProvider != null) {
			shareActionProvider.setShareIntent(shareIntent);
		}
	}

	/**
	 * name stays null until configureViews has found the item, which then sets this intent again.
	 */
	private Intent getDefaultShareIntent() {
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, name);
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "AGES-Produktwarnung: " + url);
		return shareIntent;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up button just finishes this activity.
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Fetches categories, then warnings newer than the last stored warning date. The && skips the
	 * warnings request if the category download fails. On failure nothing is shown and the views
	 * stay empty.
	 */
	public class DownloadWarningsTask extends AsyncTask<Void, Void, Void>{
		
		DownloadWarningsTask() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			boolean success = false;

			DataProvider dp = new DataProvider();
			// Both downloads run on the background thread, and configureViews is posted to the UI
			// thread only when both succeed.
			success = dp.downloadCategories(getApplicationContext()) && dp.downloadWarningsSince(getApplicationContext(), DataProvider.getLastWarningDate(getApplicationContext()));

			if(success){
				runOnUiThread(new Runnable() {
				
					@Override
					public void run() {
						configureViews();
					}
				});
			}
		

			return null;
		}
		
		@Override
		protected void onCancelled() {
			
		}

		@Override
		protected void onPostExecute(Void result) {

		}
		
	}

}
