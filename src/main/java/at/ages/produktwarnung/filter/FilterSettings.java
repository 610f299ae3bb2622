/*
 * Holds the filter choices: an on/off map keyed by category id string, plus flags for warnings and
 * callbacks. It travels between activities as a Parcelable. A category must be registered with
 * addNewCategory before setCategoryValue affects it. getAllSelectedCategoryIDs returns the ids
 * that are switched on. writeToParcel and readFromParcel must keep the same field order.
 */
package at.ages.produktwarnung.filter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterSettings implements Parcelable {
	/**
	 * Key is a category id as a string; the value true means the category is included.
	 */
	private HashMap<String, Boolean>	selectedCategories	= new HashMap<>();
	private boolean						warningsSelected	= true;
	private boolean						callbacksSelected	= true;
	
	public FilterSettings() {
	}
	
	public FilterSettings(Parcel inParcel) {
		readFromParcel(inParcel);
	}
	
	
	public boolean isWarningsSelected() {
		return warningsSelected;
	}
	
	public void setWarningsSelected(boolean warningsSelected) {
		this.warningsSelected = warningsSelected;
	}
	
	public boolean isCallbacksSelected() {
		return callbacksSelected;
	}
	
	public void setCallbacksSelected(boolean callbacksSelected) {
		this.callbacksSelected = callbacksSelected;
	}
	
	/**
	 * Only the first value for an id is kept. Repeated adds, for example on every rebind, leave
	 * the user's choice unchanged.
	 */
	public void addNewCategory(String category, boolean value) {
		if (!selectedCategories.containsKey(category)) {
			selectedCategories.put(category, value);
		}
	}
	
	/**
	 * Unknown ids are ignored without error.
	 */
	public void setCategoryValue(String category, boolean value) {
		if (selectedCategories.containsKey(category)) {
			selectedCategories.put(category, value);
		}
	}
	
	/**
	 * An unknown id gives false.
	 */
	public boolean getCategoryValue(String category) {
		boolean retval = false;
		
		if (selectedCategories.containsKey(category)) {
			// noinspection ConstantConditions
			retval = selectedCategories.get(category);
		}
		
		return retval;
	}
	
	public boolean existsCategory(String category) {
		return selectedCategories.containsKey(category);
	}
	
	/**
	 * The order follows HashMap iteration, not insertion order.
	 */
	public List<String> getAllSelectedCategoryIDs() {
		List<String> retval = new ArrayList<>();
		
		for (Map.Entry<String, Boolean> entry : selectedCategories.entrySet()) {
			if (entry.getValue() == true) {
				retval.add(entry.getKey());
			}
		}
		
		return retval;
	}
	
	public void removeCategory(String category) {
		if (selectedCategories.containsKey(category)) {
			selectedCategories.remove(category);
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Layout: warnings as an int, callbacks as an int, the entry count, then one string/int
		// pair per category; for example one selected category "3" gives 1,1,1,"3",1.
		dest.writeInt(warningsSelected ? 1 : 0);
		dest.writeInt(callbacksSelected ? 1 : 0);
		
		dest.writeInt(selectedCategories.size());
		for (Map.Entry<String, Boolean> entry : selectedCategories.entrySet()) {
			dest.writeString(entry.getKey());
			dest.writeInt(entry.getValue() ? 1 : 0);
		}
	}
	
	private void readFromParcel(Parcel src) {
		warningsSelected = src.readInt() == 1;
		callbacksSelected = src.readInt() == 1;
		
		int count = src.readInt();
		for (int i = 0; i < count; i++) {
			// Entries are added to the map that the field initializer already created.
			selectedCategories.put(src.readString(), src.readInt() == 1);
		}
	}
	
	public static final Parcelable.Creator<FilterSettings>	CREATOR	= new Parcelable.Creator<FilterSettings>() {
																		public FilterSettings createFromParcel(
																				Parcel in) {
																			return new FilterSettings(
																					in);
																		}
																		
																		public FilterSettings[] newArray(int size) {
																			return new FilterSettings[size];
																		}
																	};
}
