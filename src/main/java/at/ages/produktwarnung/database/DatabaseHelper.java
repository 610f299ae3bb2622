/*
 * Stores product warnings and their categories in a local SQLite database and reads them back for
 * the app. addCategory and addItem insert or overwrite rows by _id. getItems builds a filtered,
 * newest-first query joined to the category names, and getItem and getCategoriesList turn rows
 * back into model objects. A schema version change drops both tables and clears the stored
 * last-warning date through DataProvider, so the next sync fetches all data again. Cursors
 * returned by getItems and getCategories stay open and belong to the caller, while getItem and
 * getCategoriesList close their own.
 */
package at.ages.produktwarnung.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import at.ages.produktwarnung.filter.FilterSettings;
import at.ages.produktwarnung.model.Category;
import at.ages.produktwarnung.model.Item;
import at.ages.produktwarnung.network.DataProvider;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String TAG = "DatabaseHelper";
	private static final String DATABASE_NAME = "agesProduktwarnungen.sqlite";
	/**
	 * Raising this number triggers onUpgrade on installed copies, which discards all stored rows
	 * rather than migrating them.
	 */
	private static final int DATABASE_VERSION = 14;
	private static final String TABLE_CATEGORIES = "categories",
			TABLE_ITEMS = "items";

	/**
	 * KEY_UID and KEY_ID name the same _id column, which is the primary key of both tables.
	 */
	public static final String KEY_UID = "_id", KEY_CATNAME = "cname",
			KEY_NAME = "name", KEY_CATEGORY = "category", KEY_REASON = "reason",
			KEY_DATE = "date", KEY_IMAGE = "image", KEY_DESCRIPTION = "description",
			KEY_MANUFACTURER = "manufacturer", KEY_TRAFFIC = "traffic",
			KEY_BATCHNUMBER = "batchnumber", KEY_TYPE = "type", KEY_DELETED = "deleted",
			KEY_COPYRIGHT = "copyright", KEY_BESTBEFORE = "bestbefore", KEY_BESTBEFORESTRING = "bestbeforestring",
			KEY_MOREINFOTITLE = "moreinfotitle", KEY_MOREINFO = "moreinfo", KEY_ID = "_id";

	private static final String CREATE_TABLE_CATEGORIES = "CREATE TABLE "
			+ TABLE_CATEGORIES + "(" + KEY_UID + " INTEGER PRIMARY KEY,"
			+ KEY_CATNAME + " TEXT)";

	/**
	 * Item ids are declared LONG and category ids INTEGER. KEY_CATEGORY holds a categories _id,
	 * and rows are only read back while KEY_DELETED is 0.
	 */
	private static final String CREATE_TABLE_ITEMS = "CREATE TABLE " + TABLE_ITEMS +
			"(" + KEY_UID + " LONG PRIMARY KEY," + KEY_NAME + " TEXT," + KEY_CATEGORY + " INTEGER," +
			KEY_REASON + " TEXT," + KEY_DATE + " LONG," + KEY_IMAGE + " LONG," + KEY_DESCRIPTION + " TEXT," +
			KEY_MANUFACTURER + " TEXT," + KEY_COPYRIGHT + " TEXT," + KEY_BATCHNUMBER + " TEXT," +
			KEY_BESTBEFORE + " LONG," + KEY_BESTBEFORESTRING + " TEXT,"
			+  KEY_TYPE + " INT," + KEY_DELETED + " INT," + KEY_TRAFFIC + " TEXT,"
			+ KEY_MOREINFOTITLE + " TEXT," + KEY_MOREINFO +  " TEXT)";

	/**
	 * Kept for onUpgrade, which needs it to reset the sync date.
	 */
	private Context context = null;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		sqLiteDatabase.execSQL(CREATE_TABLE_CATEGORIES);
		sqLiteDatabase.execSQL(CREATE_TABLE_ITEMS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Both tables are dropped whatever oldVersion is, for example on a move from 13 to 14, so
		// no cached data survives an upgrade.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ITEMS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORIES);

		DataProvider.setLastWarningDate(context, 0L); //last update must be reset to reload full database!
		onCreate(db);
	}
	
	/**
	 * getReadableDatabase opens the database if it is not open yet, so calling this while it is
	 * closed opens it only to close it again.
	 */
	public void closeDB() {
		SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
	}

	public void removeAllItems() {
		// Empties only the items table, and categories remain.
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_ITEMS, null, null);
	}
	
	public void addCategory(Category category) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_UID, category.getId());
		values.put(KEY_CATNAME, category.getName());
		
		// CONFLICT_REPLACE overwrites an existing category with the same id, so reloading the same
		// list leaves one row per id.
		db.insertWithOnConflict(TABLE_CATEGORIES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	public void addItem(Item item) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_UID, item.getUid());
		values.put(KEY_NAME, item.getName());
		values.put(KEY_CATEGORY, item.getCategory());
		values.put(KEY_REASON, item.getReason());
		values.put(KEY_DATE, item.getDate());
		values.put(KEY_IMAGE, item.getImage());
		values.put(KEY_DESCRIPTION, item.getDescription());
		values.put(KEY_MANUFACTURER, item.getManufacturer());
		values.put(KEY_COPYRIGHT, item.getCopyright());
		values.put(KEY_TRAFFIC, item.getTraffic());
		values.put(KEY_BATCHNUMBER, item.getBatchnumber());
		values.put(KEY_BESTBEFORE, item.getBestbefore());
		values.put(KEY_BESTBEFORESTRING, item.getBestbeforestring());
		values.put(KEY_TYPE, item.getType());
		values.put(KEY_DELETED, item.isDeleted());
		values.put(KEY_MOREINFOTITLE, item.getMoreinfotitle());
		values.put(KEY_MOREINFO, item.getMoreinfo());
		
		// An item with an id already stored replaces that row, so a resent item, including one now
		// flagged deleted, is updated in place.
		db.insertWithOnConflict(TABLE_ITEMS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Get all items with no filter
	 */
	public Cursor getItems() {
		return getItems(null);
	}

	/*
	 * if filter == null, all items will be returned
	 * @param filter FilterSettings
	 */
	public Cursor getItems(FilterSettings filter) {
		// Because of the inner JOIN, only rows with deleted 0 whose category exists in the
		// categories table are returned.
		String dbString = "SELECT i."+KEY_UID+", " +
		KEY_NAME+", " + KEY_IMAGE+", c." + KEY_CATNAME+", "
		+ KEY_REASON+", " + KEY_DATE+", "+ KEY_TYPE+", "+
		KEY_BESTBEFORE+", " + KEY_BESTBEFORESTRING + ", "+ KEY_BATCHNUMBER +", " + KEY_TRAFFIC +
		" FROM "+ TABLE_ITEMS +" as i " +
				"JOIN " + TABLE_CATEGORIES +" as c " +
				"ON i."+KEY_CATEGORY+" = c."+KEY_UID+" " +
						"WHERE "+KEY_DELETED+" == 0 ";
		
		// With both kinds selected, no type condition is added. Warnings alone keep type 1,
		// callbacks alone keep type 0, and neither asks for type 2.
		if (filter != null) {
			//SHOW ONLY WARNINGS/CALLS
			if (filter.isWarningsSelected() && filter.isCallbacksSelected()) {
				dbString += "";
			} else if (filter.isWarningsSelected() && !filter.isCallbacksSelected()) {
				dbString += "AND type==1 ";
			} else if (!filter.isWarningsSelected() && filter.isCallbacksSelected()) {
				dbString += "AND type==0 ";
			} else {
				//SHOW NEITHER WARNINGS NOR CALLS
				dbString += "AND type==2 ";
			}
			
			//SHOW ONLY CATEGORIES AS SPECIFIED
			List<String> Categories = filter.getAllSelectedCategoryIDs();

			// The category ids are concatenated into the SQL, so ["3", "7"] gives AND (category==3
			// OR category==7).
			int count = Categories.size();
			if (count > 0) {
				dbString += "AND (";
				for (int i = 0; i < count; i++) {
					dbString += KEY_CATEGORY + "==" + Categories.get(i);
					if (i < count-1) {
						dbString += " OR ";
					}
				}
				dbString += ") ";
			} else {
				// When no category is selected, this condition is always false, so the cursor is
				// empty.
				dbString += "AND 1==0";
			}
		}
		
		// The leading space separates ORDER BY from the clause before it, which may end without
		// one, as after AND 1==0.
		dbString += " ORDER BY "+KEY_DATE+" DESC";
		
		Log.d(TAG, dbString);
		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		Cursor c = sqLiteDatabase.rawQuery(dbString, null);
		// The cursor is positioned on its first row before it is returned, and the caller must
		// close it.
		c.moveToFirst();
		return c;
	}
	
	public Item getItem(long itemid) {
		// Matches nothing for a deleted or unknown id, and in that case null is returned.
		String selectQuery = "SELECT * FROM " + TABLE_ITEMS + 
							 " WHERE "+ KEY_UID + " == " + itemid +
							 " AND "+KEY_DELETED+" == 0";
	 
        Log.d(TAG, selectQuery);
	 
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor c = sqLiteDatabase.rawQuery(selectQuery, null);
	 
        Item item = null;
    	if (c.moveToFirst()) {
    		String traffic = null;
    		// getColumnIndex returns -1 for a missing column and the read then throws, so each of
    		// these optional fields keeps its default of null or 0 instead.
    		try {
    			traffic = c.getString(c.getColumnIndex(DatabaseHelper.KEY_TRAFFIC));
    		} catch(Exception e) {}
    		
    		String batchnumber = null;
    		try {
    			batchnumber = c.getString(c.getColumnIndex(DatabaseHelper.KEY_BATCHNUMBER));
    		} catch(Exception e) {}

    		long bestbefore = 0;
    		try {
    			bestbefore = c.getLong(c.getColumnIndex(DatabaseHelper.KEY_BESTBEFORE));
    		} catch(Exception e) {}

            String moreinfotitle = null;
            try {
                moreinfotitle = c.getString(c.getColumnIndex(DatabaseHelper.KEY_MOREINFOTITLE));
            } catch(Exception e) {}

            String moreinfo = null;
            try {
                moreinfo = c.getString(c.getColumnIndex(DatabaseHelper.KEY_MOREINFO));
            } catch(Exception e) {}

    		// Deleted is passed as false because the query only returns rows with deleted 0.
    		item = new Item(c.getInt(c.getColumnIndex(DatabaseHelper.KEY_TYPE)),
							c.getLong(c.getColumnIndex(DatabaseHelper.KEY_UID)),
							c.getString(c.getColumnIndex(DatabaseHelper.KEY_NAME)),
							c.getInt(c.getColumnIndex(DatabaseHelper.KEY_CATEGORY)),
							c.getString(c.getColumnIndex(DatabaseHelper.KEY_REASON)),
							c.getLong(c.getColumnIndex(DatabaseHelper.KEY_DATE)),
							c.getLong(c.getColumnIndex(DatabaseHelper.KEY_IMAGE)),
							c.getString(c.getColumnIndex(DatabaseHelper.KEY_DESCRIPTION)),
							c.getString(c.getColumnIndex(DatabaseHelper.KEY_MANUFACTURER)),
							traffic,
							batchnumber,
							false, //DatabaseHelper.KEY_DELETED
							c.getString(c.getColumnIndex(DatabaseHelper.KEY_COPYRIGHT)),
							bestbefore,
							c.getString(c.getColumnIndex(DatabaseHelper.KEY_BESTBEFORESTRING)),
							moreinfotitle,
							moreinfo);

    	}

        // The cursor is closed here since only the built Item leaves this method.
        if(c != null && !c.isClosed()){
            c.close();
        }
	 
        return item;
    }
	
	public Cursor getCategories() {
		String dbString = "SELECT * FROM "+TABLE_CATEGORIES;
		Log.d(TAG, dbString);
		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
		Cursor c = sqLiteDatabase.rawQuery(dbString, null);
		// As in getItems, the cursor is returned on its first row and left open for the caller.
		c.moveToFirst();
		return c;
	}

	public List<Category> getCategoriesList() 
	{
		List<Category> categories = new ArrayList<Category>();
	    String selectQuery = "SELECT  * FROM " + TABLE_CATEGORIES;
	 
        Log.d(TAG, selectQuery);
	 
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        // On an empty table moveToFirst fails, and an empty list is returned.
        Cursor c = sqLiteDatabase.rawQuery(selectQuery, null);
	 
        // looping through all rows and adding to list
	if (c.moveToFirst()) {
            do {
		Category ct = new Category();
		ct.setId(c.getInt(c.getColumnIndex(KEY_UID)));
		ct.setName(c.getString(c.getColumnIndex(KEY_CATNAME)));
 
                // adding to categories list
		categories.add(ct);
            }
	    while (c.moveToNext());
        }

        if(c != null && !c.isClosed()){
            c.close();
        }
	    // return categories list
	    return categories;
	}
}
