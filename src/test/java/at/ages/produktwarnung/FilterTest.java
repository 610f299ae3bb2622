package at.ages.produktwarnung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import at.ages.produktwarnung.database.DatabaseHelper;
import at.ages.produktwarnung.filter.FilterActivity;
import at.ages.produktwarnung.filter.FilterSettings;
import at.ages.produktwarnung.model.Category;
import at.ages.produktwarnung.model.Item;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {

	@Rule
	public final RecallStandIn standIn = new RecallStandIn();

	/** Each row as "name:checked", then the warning and recall toggles as orange or gray. */
	private static List<String> screen(FilterActivity filter) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lets the list lay out again
		List<String> shown = new ArrayList<>();
		ListView list = filter.getListView();
		for (int i = 0; i < list.getChildCount(); i++) {
			shown.add(((TextView) list.getChildAt(i).findViewById(R.id.category)).getText() + ":"
					+ ((CheckBox) list.getChildAt(i).findViewById(R.id.checkBox)).isChecked());
		}
		for (int id : new int[] {R.id.warningImage, R.id.callbackImage}) {
			boolean orange = new PorterDuffColorFilter(filter.getColor(R.color.orange), PorterDuff.Mode.SRC_ATOP)
					.equals(((ImageView) filter.findViewById(id)).getColorFilter());
			shown.add(orange ? "orange" : "gray");
		}
		return shown;
	}

	private static void tapRow(FilterActivity filter, int position) {
		ListView list = filter.getListView();
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}

	private static Intent openFilter(Activity overview) {
		assertTrue(shadowOf(overview).clickMenuItem(R.id.action_filter));
		return shadowOf(overview).getNextStartedActivityForResult().intent;
	}

	@Test
	public void choicesRoundTripBetweenOverviewAndFilter() throws Exception {
		Activity overview = StartApp.launch();
		standIn.server.stop();

		Intent open = openFilter(overview);
		ActivityController<FilterActivity> controller = Robolectric.buildActivity(FilterActivity.class, open).setup();
		FilterActivity filter = controller.get();
		assertEquals(Arrays.asList("Lebensmittel:true", "Spielzeug:true", "Elektrogeräte:true", "orange", "orange"), screen(filter));

		tapRow(filter, 0);
		filter.findViewById(R.id.callbackImage).performClick();
		assertEquals(Arrays.asList("Lebensmittel:false", "Spielzeug:true", "Elektrogeräte:true", "orange", "gray"), screen(filter));
		assertTrue(shadowOf(filter).clickMenuItem(R.id.action_reset));
		assertEquals(Arrays.asList("Lebensmittel:true", "Spielzeug:true", "Elektrogeräte:true", "orange", "orange"), screen(filter));

		tapRow(filter, 2);
		filter.findViewById(R.id.warningImage).performClick();
		filter = controller.recreate().get();
		List<String> chosen = Arrays.asList("Lebensmittel:true", "Spielzeug:true", "Elektrogeräte:false", "gray", "orange");
		assertEquals(chosen, screen(filter));

		filter.applyButtonClicked(null);
		shadowOf(overview).receiveResult(open, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
		assertEquals(Collections.singletonList("Bio-Haselnussaufstrich 250 g"),
				StartApp.cells(overview).stream().map(cell -> cell.split(" \\| ")[0]).collect(java.util.stream.Collectors.toList()));

		FilterActivity again = Robolectric.buildActivity(FilterActivity.class, openFilter(overview)).setup().get();
		assertEquals(chosen, screen(again));
		assertTrue(shadowOf(again).clickMenuItem(android.R.id.home));
		assertTrue(again.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
	}

	@Test
	public void getItemsFollowsKindAndCategoryChoices() {
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		for (int id = 1; id <= 3; id++) {
			Category category = new Category();
			category.setId(id);
			category.setName("K" + id);
			db.addCategory(category);
		}
		int[][] items = {{1, 0, 1}, {2, 1, 2}, {3, 2, 3}, {4, 1, 1}}; // uid, type, category
		for (int[] i : items) {
			db.addItem(new Item(i[1], (long) i[0], "W" + i[0], i[2], "", 1000L - i[0], 0L, "", "", "", "", false, "", 0, "", "", ""));
		}

		assertEquals(Arrays.asList(1L, 2L, 3L, 4L), RecallStandIn.uids(db.getItems(null)));
		assertEquals(Arrays.asList(1L, 2L, 3L, 4L), RecallStandIn.uids(db.getItems(filter(true, true, "1", "2", "3"))));
		assertEquals(Arrays.asList(2L, 4L), RecallStandIn.uids(db.getItems(filter(true, false, "1", "2", "3"))));
		assertEquals(Arrays.asList(1L), RecallStandIn.uids(db.getItems(filter(false, true, "1", "2", "3"))));
		assertEquals(Arrays.asList(3L), RecallStandIn.uids(db.getItems(filter(false, false, "1", "2", "3"))));
		assertEquals(Arrays.asList(1L, 4L), RecallStandIn.uids(db.getItems(filter(true, true, "1"))));
		assertEquals(Collections.emptyList(), RecallStandIn.uids(db.getItems(filter(true, true))));
		db.closeDB();
	}

	private static FilterSettings filter(boolean warnings, boolean callbacks, String... categories) {
		FilterSettings settings = new FilterSettings();
		settings.setWarningsSelected(warnings);
		settings.setCallbacksSelected(callbacks);
		for (String id : new String[] {"1", "2", "3"}) {
			settings.addNewCategory(id, Arrays.asList(categories).contains(id));
		}
		return settings;
	}
}
