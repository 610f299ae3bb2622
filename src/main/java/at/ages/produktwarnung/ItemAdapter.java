/*
 * Binds each cursor row to an overview_cell view showing name, a category and type line, date,
 * best-before, batch number and a thumbnail. Rows are expected to have the columns name, image,
 * cname, type, date, bestbeforestring, bestbefore and batchnumber. Most reads are wrapped so that
 * a missing or unreadable column falls back to "-" or a default.
 */
package at.ages.produktwarnung;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ItemAdapter extends CursorAdapter {

	private LayoutInflater inflater = null;
	   
    /**
     * Flag 0 registers no content observer and no automatic requery, so a new cursor must be
     * supplied to show changed data.
     */
    public ItemAdapter(Context context, Cursor c) {
        super(context, c, 0);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        // Only inflates the cell; all data is set in bindView, which also runs for recycled cells.
        return inflater.inflate(R.layout.overview_cell, parent, false);
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
    	
    	String name = "-";
    	try {
			name = cursor.getString(cursor.getColumnIndex("name"));
		} catch (Exception e) {

		}
    	
    	// If the column cannot be read, image id 0 is used and the request ends in "&id=0".
    	Long imgurl = 0L;
    	try {
			imgurl = cursor.getLong(cursor.getColumnIndex("image"));
		} catch (Exception e) {

		}
    	
        String category = null;
        String type = null;
        try {
        	category = cursor.getString(cursor.getColumnIndex("cname"));
		} catch (Exception e) {

		}
        try {
	        int ttype = cursor.getInt(cursor.getColumnIndex("type"));
	        if(ttype == 0){
		        type = context.getString(R.string.label_callback);
	        }else if(ttype == 1){
	        	type = context.getString(R.string.label_warning);
	        }else{
	        	type = context.getString(R.string.label_securityinfo);
	        }
		} catch (Exception e) {

		}
        // Both present gives "category, type"; only the type gives the type; only the category
        // gives the category; neither gives "-".
        String categories = "-";
        if(category != null && type != null){
        	categories = category + ", " + type;
        }else{
        	if(category == null && type != null){
        		categories = type;
        	}else if(category == null && type == null){
        		categories = "-";
        	}else{
        		categories = category;
        	}
        }
         
        
        // Unlike the detail screen, a date of 0 is formatted as the 1970 epoch day rather than
        // left empty.
        String datestr = "-";
        try {
        	long unixDate = cursor.getLong(cursor.getColumnIndex("date"));
			DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(unixDate*1000L);
			datestr = df.format(cal.getTime());
		} catch (Exception e) {

		}
        

        ((TextView) view.findViewById(R.id.name)).setText(name);
        
        
        String bestbeforestr = "";
    	// Free-text best-before takes priority. Otherwise the numeric date in seconds is
    	// formatted, and 0 or an error gives "-".
    	bestbeforestr = cursor.getString(cursor.getColumnIndex("bestbeforestring"));
    	
    	if(bestbeforestr == null || bestbeforestr.isEmpty()){
			try {
				long bestbeforedate = cursor.getLong(cursor.getColumnIndex("bestbefore"));
				if(bestbeforedate != 0){
					SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(bestbeforedate * 1000L);
					bestbeforestr = sdf.format(cal.getTime());
				}else{
					bestbeforestr = "-";
				}
			} catch (Exception e) {
				bestbeforestr = "-";
			}
		}
        ((TextView) view.findViewById(R.id.bestbefore)).setText(context.getString(R.string.label_bestBefore) + ": " + bestbeforestr);
        
        
        String batchnumberstr = "";
        try {
        	batchnumberstr = cursor.getString(cursor.getColumnIndex("batchnumber"));
		} catch (Exception e) {

		}
        
        // Null or empty batch numbers display as "-" after the label.
        if(batchnumberstr == null || batchnumberstr.isEmpty())batchnumberstr = "-";
        ((TextView) view.findViewById(R.id.batchnumber)).setText(context.getString(R.string.label_batchnumber) + ": " + batchnumberstr);
        
        Drawable d = context.getResources().getDrawable(R.drawable.image_placeholder);
        // An alpha of 75 out of 255 dims the placeholder to about 29% opacity until the real image
        // loads.
        d.setAlpha(75);
		ImageView image = view.findViewById(R.id.image);
        image.setImageDrawable(d);
	    // Uses the same image URL scheme as the detail screen: base server, image action and
	    // "&id=" plus the image id.
	    ImageLoader.getInstance().displayImage(Config.BASE_SERVER + Config.SERVICE_GET_IMAGE_BY_ID + "&id=" + imgurl, image);
        ((TextView) view.findViewById(R.id.categories)).setText(categories);
        ((TextView) view.findViewById(R.id.date)).setText(datestr);
        
    }
}
