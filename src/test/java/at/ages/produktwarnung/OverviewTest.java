package at.ages.produktwarnung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.nio.file.Files;
import java.util.Arrays;

import at.ages.produktwarnung.database.DatabaseHelper;
import at.ages.produktwarnung.model.Item;
import at.ages.produktwarnung.network.DataProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OverviewTest {

	@Rule
	public final RecallStandIn standIn = new RecallStandIn();

	@Test
	public void launcherShowsWarningsNewestFirstWithTheirImages() throws Exception {
		Activity activity = StartApp.launch();

		assertEquals(Arrays.asList(
				"Wasserkocher WK-17 | Elektrogeräte, Sicherheitsinformation | 11.12.2025 | Mindesthaltbarkeit: nicht zutreffend | Charge: WK17-2025-09",
				"Holzrassel Bärli | Spielzeug, Warnung | 08.12.2025 | Mindesthaltbarkeit: - | Charge: -",
				"Bio-Haselnussaufstrich 250 g | Lebensmittel, Rückruf | 01.12.2025 | Mindesthaltbarkeit: 01.06.2026 | Charge: L2311A"),
				StartApp.cells(activity));

		GridView grid = activity.findViewById(R.id.grid);
		View cell = grid.getAdapter().getView(0, null, grid);
		assertTrue(RecallStandIn.awaitServedImage(cell.findViewById(R.id.image)));
	}

	@Test
	public void pullDownAddsNewWarningsAndKeepsThemWhenServerIsGone() throws Exception {
		Activity activity = StartApp.launch();
		assertNotNull(DataProvider.getLastWarningDate(activity));
		long now = System.currentTimeMillis() / 1000L;
		Files.writeString(standIn.data.resolve("warnings/5005.json"), new String(
				Files.readAllBytes(standIn.data.resolve("warnings/5002.json")), "UTF-8")
				.replace("5002", "5005").replace("Holzrassel Bärli", "Kinderroller Flitz").replace("1765188000", Long.toString(now + 100)));

		pullDown(activity);
		assertEquals(4, StartApp.cells(activity).size());
		assertTrue(StartApp.cells(activity).get(0).startsWith("Kinderroller Flitz | Spielzeug, Warnung"));

		standIn.server.stop();
		pullDown(activity);
		assertEquals(4, StartApp.cells(activity).size());
	}

	@Test
	public void fullDownloadReplacesStoredWarningsIncrementalAddsAndDeletedStayHidden() {
		Context context = RuntimeEnvironment.getApplication();
		DataProvider dataProvider = new DataProvider();
		DatabaseHelper db = new DatabaseHelper(context);
		assertTrue(dataProvider.downloadCategories(context));
		db.addItem(new Item(1, 9999L, "Alt", 1, "", 1700000000L, 0L, "", "", "", "", false, "", 0, "", "", ""));

		assertTrue(dataProvider.downloadWarningsSince(context, 1765000000L));
		assertEquals(Arrays.asList(5003L, 5002L, 9999L), RecallStandIn.uids(db.getItems()));

		assertTrue(dataProvider.downloadWarningsSince(context, null));
		assertEquals(Arrays.asList(5003L, 5002L, 5001L), RecallStandIn.uids(db.getItems()));
		assertNull(db.getItem(5004));
		db.closeDB();
	}

	private static void pullDown(Activity activity) throws InterruptedException {
		CustomSwipeRefreshLayout layout = activity.findViewById(R.id.swipeRefresh);
		long down = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 20; y <= 810; y += 50) {
			layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 100, 810, 0));
		assertTrue(layout.isRefreshing());
		// The layout calls its listener when the spinner's animation ends, which needs real drawing.
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
		StartApp.awaitRefresh(activity);
	}
}
