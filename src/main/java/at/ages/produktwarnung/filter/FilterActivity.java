/*
 * Screen for choosing which categories are included in the filter, and whether warnings and
 * callbacks are included. It takes a FilterSettings from saved state or from the launching intent
 * and shows the category cursor through CategoryAdapter. Row and image clicks flip entries in that
 * settings object, and the apply button returns it as the activity result. When no settings
 * arrive, resetFilterSettings builds new ones with every category selected. The cursor and the
 * DatabaseHelper are opened in onCreate and closed in onDestroy.
 */
package at.ages.produktwarnung.filter;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import at.ages.produktwarnung.R;
import at.ages.produktwarnung.database.DatabaseHelper;
import at.ages.produktwarnung.model.Category;

public class FilterActivity extends ListActivity {
	static final String		TAG				= "FilterActivity";
	private DatabaseHelper	db				= null;
	private CategoryAdapter	adapter			= null;
	private FilterSettings	filterSettings	= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.filter);
		
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		db = new DatabaseHelper(getBaseContext());
		Cursor cursor = db.getCategories();
		
		// The adapter is built before filterSettings is read, so it gets the field's initial
		// value; the real object is handed over below through setFilterSettings or
		// resetFilterSettings.
		setListAdapter(adapter = new CategoryAdapter(this,
				cursor, filterSettings));
		
		// Saved state wins over the intent extra, so edits made before a configuration change
		// survive recreation.
		if (savedInstanceState != null)
		{
			filterSettings = savedInstanceState
					.getParcelable(getString(R.string.EXTRA_FILTER));
		}
		else
		{
			filterSettings = getIntent().getParcelableExtra(getString(R.string.EXTRA_FILTER));
			
		}
		
		// resetFilterSettings already gives the adapter the new object and rebinds it, so only the
		// non-null branch does that itself.
		if (filterSettings == null)
		{
			resetFilterSettings();
		}
		else
		{
			
			adapter.setFilterSettings(filterSettings);
			adapter.notifyDataSetChanged();
		}
		
		ImageView img;
		img = findViewById(R.id.warningImage);
		img.setColorFilter(getColorIdOfValue(filterSettings
				.isWarningsSelected()));
		
		img = findViewById(R.id.callbackImage);
		img.setColorFilter(getColorIdOfValue(filterSettings
				.isCallbacksSelected()));
		
		findViewById(R.id.warningImage).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the field at click time, so after a reset the toggle acts on the
						// new settings object. It flips the flag and recolours the tapped image at
						// once.
						final boolean listValue = filterSettings
								.isWarningsSelected();
						
						filterSettings.setWarningsSelected(!listValue);
						((ImageView) v)
								.setColorFilter(getColorIdOfValue(!listValue));
					}
				});
		
		findViewById(R.id.callbackImage).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final boolean listValue = filterSettings
								.isCallbacksSelected();
						
						filterSettings.setCallbacksSelected(!listValue);
						((ImageView) v)
								.setColorFilter(getColorIdOfValue(!listValue));
					}
				});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter's cursor is closed before the helper that produced it.
		adapter.getCursor().close();
		db.closeDB();
	}
	
	/**
	 * Maps a selection flag to a display colour: true gives orange and false gives gray. It uses
	 * the single-argument getColor.
	 */
	@SuppressWarnings("deprecation")
	private int getColorIdOfValue(final boolean value) {
		
		if (value) {
			return getResources().getColor(R.color.orange);
		} else {
			return getResources().getColor(R.color.gray);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Stored under the same key that onCreate reads back.
		outState.putParcelable(getString(R.string.EXTRA_FILTER), filterSettings);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// The id comes from the hidden label filled by bindView, not from the cursor.
		String ID = ((TextView) v.findViewById(R.id.categoryID)).getText()
				.toString();
		
		String name = ((TextView) v.findViewById(R.id.categoryID)).getText()
				+ "-"
				+ ((TextView) v.findViewById(R.id.category)).getText();
		Log.d(TAG, name + " clicked");
		
		CheckBox box = v.findViewById(R.id.checkBox);
		// The checkbox is flipped first and its new state is then written. setCategoryValue
		// ignores ids the settings do not already hold.
		box.setChecked(!box.isChecked());
		
		filterSettings.setCategoryValue(ID, box.isChecked());
	}
	
	public void applyButtonClicked(@SuppressWarnings("unused") View view) {
		// The edited settings go back to the caller as a parcel under EXTRA_FILTER, with
		// RESULT_OK.
		Intent intent = new Intent("at.ages.produktwarnung.intent.filter");
		intent.putExtra(getString(R.string.EXTRA_FILTER), filterSettings);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_filter, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();
		
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		
		// Discards all current edits and reselects every category and both flags.
		if (id == R.id.action_reset) {
			resetFilterSettings();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	private void resetFilterSettings() {
		// A new FilterSettings starts with warnings and callbacks set to true.
		filterSettings = new FilterSettings();
		
		// Integer ids are turned into strings to match the "_id" strings that the adapter and row
		// clicks use as keys.
		for (Category c : db.getCategoriesList()) {
			filterSettings.addNewCategory(Integer.toString(c.getId()), true);
		}
		
		adapter.setFilterSettings(filterSettings);
		adapter.notifyDataSetChanged();
		
		ImageView img;
		img = findViewById(R.id.warningImage);
		img.setColorFilter(getColorIdOfValue(filterSettings
				.isWarningsSelected()));
		
		img = findViewById(R.id.callbackImage);
		img.setColorFilter(getColorIdOfValue(filterSettings
				.isCallbacksSelected()));
	}
	
}
