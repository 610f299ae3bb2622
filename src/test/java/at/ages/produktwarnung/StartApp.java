package at.ages.produktwarnung;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the phone would (Robolectric plays the phone): the manifest's launcher
 * activity, its first refresh, then prints the overview grid a cell a line.
 * Run: mvn test -Dtest=StartApp -Drecall.server=http://127.0.0.1:8080/?eID=ages_recall_webservice
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		for (String cell : cells(launch())) {
			System.out.println(cell);
		}
	}

	/** Starts the manifest's launcher activity as the phone does and waits for its first refresh. */
	static Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		awaitRefresh(activity);
		return activity;
	}

	/** Idles the main looper until the refresh spinner stops, for at most about 10 seconds. */
	static void awaitRefresh(Activity activity) throws InterruptedException {
		CustomSwipeRefreshLayout layout = activity.findViewById(R.id.swipeRefresh);
		RecallStandIn.await(() -> !layout.isRefreshing());
	}

	/** The text of each grid cell: name | category, kind | date | best-before | batch number. */
	static List<String> cells(Activity activity) {
		GridView grid = activity.findViewById(R.id.grid);
		List<String> cells = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			StringBuilder line = new StringBuilder();
			for (int id : new int[] {R.id.name, R.id.categories, R.id.date, R.id.bestbefore, R.id.batchnumber}) {
				line.append(line.length() > 0 ? " | " : "").append(((TextView) cell.findViewById(id)).getText());
			}
			cells.add(line.toString());
		}
		return cells;
	}
}
