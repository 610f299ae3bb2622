package at.ages.produktwarnung;

import android.app.Application;

import at.ages.produktwarnung.network.JsonImageDownloader;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.piwik.sdk.Tracker;

public class Produktwarnung extends Application {

	private Tracker tracker = null;

	@Override
	public void onCreate() {
		super.onCreate();

		// Images are fetched from the recall service by POSTing their id, which JsonImageDownloader does.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.imageDownloader(new JsonImageDownloader(this))
				.build());
	}

	public synchronized Tracker getTracker() {
		if (tracker == null) {
			tracker = new Tracker(Config.PIWIK_BASE_URL, Config.PIWIK_SITE_ID);
		}
		return tracker;
	}
}
