/*
 * Binds each category row of a database cursor to a list cell showing its id, name and a checkbox,
 * and reads the checked state from a shared FilterSettings. Binding also seeds the settings,
 * because any category the settings have not seen yet is registered there as selected.
 * setFilterSettings lets the owning screen swap in a different settings object and then ask for a
 * rebind.
 */
package at.ages.produktwarnung.filter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

import at.ages.produktwarnung.R;

/**
 * Class to render UI elements in the Category List
 * Override newView() and bindView() to pass data to UI elements
 */

public class CategoryAdapter extends CursorAdapter {
	
	/**
	 * Obtained once in the constructor from the context's system service; every cell that newView
	 * creates comes from it.
	 */
	private LayoutInflater	inflater		= null;
	private FilterSettings	filterSettings	= null;
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.filter_cell, parent, false);
	}
	
	/**
	 * bind DB Data to UI
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		try
		{
			// The "_id" value is kept as a string because FilterSettings keys categories by string
			// ids. The hidden categoryID label hands it back to the row-click handler.
			String ID = cursor.getString(cursor.getColumnIndex("_id"));
			
			TextView idLabel = view.findViewById(R.id.categoryID);
			idLabel.setText(ID);
			
			TextView textLabel = view.findViewById(R.id.category);
			String text = cursor.getString(cursor.getColumnIndex("cname"));
			textLabel.setText(text);
			
			boolean checked;
			// An id that is not yet known is added with true, so a new category starts out
			// included and the user's later choice is never overwritten here.
			if (filterSettings.existsCategory(ID))
			{
				checked = filterSettings.getCategoryValue(ID);
			}
			else
			{
				filterSettings.addNewCategory(ID, true);
				checked = true;
			}
			
			CheckBox box = view.findViewById(R.id.checkBox);
			
			box.setChecked(checked);
		}
		catch (Exception ignored)
		{
		}
	}
	
	
	CategoryAdapter(Context context, Cursor cursor, FilterSettings filterSettings) {
		// Flag 0 means the adapter registers no content observer and does no auto-requery; the
		// cursor changes only when the owner replaces or closes it.
		super(context, cursor, 0);
		
		this.filterSettings = filterSettings;
		
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
		public void setFilterSettings(FilterSettings filterSettings) {
		this.filterSettings = filterSettings;
	}
}
