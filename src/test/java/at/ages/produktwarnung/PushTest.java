package at.ages.produktwarnung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import at.ages.produktwarnung.fcm.FirebaseTokenManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Rule
	public final RecallStandIn standIn = new RecallStandIn();

	@Test
	public void firstStartRegistersTheTokenAndSecondStartDoesNot() throws Exception {
		StartApp.launch();
		assertTrue(RecallStandIn.await(() -> standIn.server.registeredTokens.size() == 1));
		String token = new FirebaseTokenManager(RuntimeEnvironment.getApplication()).getStoredRegistrationId();
		assertEquals(token, standIn.server.registeredTokens.get(0));

		StartApp.launch();
		assertEquals(1, ShadowLog.getLogsForTag("FirebaseTokenManager").stream()
				.filter(log -> log.msg.startsWith("Starting Firebase token registration")).count());
	}

	@Test
	public void pushedMessageWithTitleAndBodyPostsNotificationThatOpensOverview() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
		ResolveInfo service = context.getPackageManager().resolveService(event, 0);
		Class<? extends Service> serviceClass = Class.forName(service.serviceInfo.name).asSubclass(Service.class);
		NotificationManager manager = context.getSystemService(NotificationManager.class);

		Robolectric.buildService(serviceClass, new Intent(event)).create().startCommand(0, 1);
		assertEquals(0, shadowOf(manager).getAllNotifications().size());

		Robolectric.buildService(serviceClass, new Intent(event).putExtra("title", "Neuer Rückruf").putExtra("body", "Räucherlachs 100 g"))
				.create().startCommand(0, 2);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("DEFAULT_CHANNEL_ID", notification.getChannelId());
		assertEquals("Neuer Rückruf", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Räucherlachs 100 g", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(OverviewActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
