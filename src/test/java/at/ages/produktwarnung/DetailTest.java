package at.ages.produktwarnung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.widget.ActivityChooserModel;
import android.widget.GridView;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import at.ages.produktwarnung.database.DatabaseHelper;
import at.ages.produktwarnung.model.Item;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	@Rule
	public final RecallStandIn standIn = new RecallStandIn();

	/** Taps the overview cell of the recall 5001 and opens the screen that the tap starts. */
	private static ActivityController<DetailActivity> openRecallFromOverview() throws Exception {
		Activity overview = StartApp.launch();
		GridView grid = overview.findViewById(R.id.grid);
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, grid.getAdapter().getItemId(2));
		Intent tap = shadowOf(overview).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), tap.getComponent().getClassName());
		return Robolectric.buildActivity(DetailActivity.class, tap).setup();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void storedWarningShowsItsValuesAndImage() throws Exception {
		DetailActivity detail = openRecallFromOverview().get();

		assertEquals("01.12.2025", text(detail, R.id.date));
		assertEquals("Rückruf", text(detail, R.id.type));
		assertEquals("Rückruf", detail.getActionBar().getTitle());
		assertEquals("Bio-Haselnussaufstrich 250 g", text(detail, R.id.name));
		assertEquals("Salmonellen nachgewiesen", text(detail, R.id.reason));
		assertEquals("Österreich", text(detail, R.id.traffic));
		assertEquals("Nussgold GmbH", text(detail, R.id.manufactorer));
		assertEquals("01.06.2026", text(detail, R.id.bestbefore));
		assertEquals("L2311A", text(detail, R.id.batchnumber));
		assertEquals("Der Hersteller ruft das Produkt zurück.\nBitte nicht verzehren.\n\n\n\nWeitere Informationen"
				+ "\n\nSiehe Rückrufseite (https://nussgold.example/rueckruf) \n\n\n\n"
				+ detail.getString(R.string.footer_text_callback), text(detail, R.id.description));

		assertTrue(RecallStandIn.awaitServedImage(detail.findViewById(R.id.image)));
	}

	@Test
	public void idNotStoredIsDownloadedAndUnknownIdIsReported() throws Exception {
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, detailIntent(5002)).setup().get();
		assertTrue(RecallStandIn.await(() -> text(detail, R.id.name).equals("Holzrassel Bärli")));
		assertEquals("-", text(detail, R.id.batchnumber)); // sent without a batch number

		Robolectric.buildActivity(DetailActivity.class, detailIntent(777)).setup();
		assertTrue(RecallStandIn.await(() -> "Eintrag nicht gefunden".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void imageOpensFullscreenDialogThatClosesOnTapAndOutlivesRecreation() throws Exception {
		ActivityController<DetailActivity> controller = openRecallFromOverview();
		controller.get().findViewById(R.id.image).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(log -> log.msg.contains("/fullscreen")));

		dialog.findViewById(R.id.fullscreenImage).performClick();
		assertFalse(dialog.isShowing());

		controller.get().findViewById(R.id.image).performClick();
		controller.recreate();
		assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void shareAndBrowserHandOnTheWarningsAddress() throws Exception {
		DetailActivity detail = openRecallFromOverview().get();
		String address = detail.getString(R.string.share_url) + 5001;
		Menu menu = shadowOf(detail).getOptionsMenu();

		assertTrue(menu.findItem(R.id.action_share).getActionProvider() instanceof ShareActionProvider);
		Intent share = ActivityChooserModel.get(detail, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME).getIntent();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals("Bio-Haselnussaufstrich 250 g", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("AGES-Produktwarnung: " + address, share.getStringExtra(Intent.EXTRA_TEXT));

		menu.performIdentifierAction(R.id.action_browser, 0);
		Intent browser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(address, browser.getDataString());
	}

	@Test
	public void homeClosesAndScreenViewsGoToTheTracker() throws Exception {
		ActivityController<DetailActivity> controller = openRecallFromOverview();
		assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(log -> log.msg.contains("/detail")));

		assertTrue(shadowOf(controller.get()).clickMenuItem(android.R.id.home));
		assertTrue(controller.get().isFinishing());
		controller.pause().stop();
		assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(log -> log.msg.contains("activity stop DetailActivity")));
	}

	@Test
	public void textRulesForEmptyValuesLinksBestBeforeAndRecallFooter() {
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		db.addCategory(new at.ages.produktwarnung.model.Category());
		db.addItem(new Item(1, 1L, "Leer", 0, "", 0L, 0L, "", "", "", "", false, "", 0, "", "", ""));
		db.addItem(new Item(0, 2L, "Rückruf", 0, "", 0L, 0L, "", "", "", "", false, "", 1780279200L, "bis Ende 2026", "", ""));
		db.addItem(new Item(2, 3L, "Link", 0, "", 0L, 0L, "A &amp; B<ul><li>eins</li></ul>", "", "", "", false, "", 0, "", "",
				"<link www.example.org>www.example.org</link>"));
		db.closeDB();

		DetailActivity empty = Robolectric.buildActivity(DetailActivity.class, detailIntent(1)).setup().get();
		for (int id : new int[] {R.id.reason, R.id.traffic, R.id.manufactorer, R.id.bestbefore, R.id.batchnumber, R.id.description}) {
			assertEquals("-", text(empty, id));
		}
		assertEquals("", text(empty, R.id.date));

		DetailActivity recall = Robolectric.buildActivity(DetailActivity.class, detailIntent(2)).setup().get();
		assertEquals("bis Ende 2026", text(recall, R.id.bestbefore));
		assertEquals(recall.getString(R.string.footer_text_callback), text(recall, R.id.description));

		DetailActivity link = Robolectric.buildActivity(DetailActivity.class, detailIntent(3)).setup().get();
		assertEquals("Sicherheitsinformation", text(link, R.id.type));
		assertEquals("A & B\n- eins\n\n\nwww.example.org ", text(link, R.id.description));
	}

	private static Intent detailIntent(long id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
		intent.putExtra(RuntimeEnvironment.getApplication().getString(R.string.EXTRA_ID), id);
		return intent;
	}
}
