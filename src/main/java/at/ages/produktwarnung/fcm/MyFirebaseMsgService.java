/*
 * Turns each incoming Firebase message that has a notification payload into a system notification,
 * and tapping it opens OverviewActivity. On Android O and later it first registers the default
 * channel the notification is posted to. Messages without a notification payload produce no
 * notification.
 */
package at.ages.produktwarnung.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import at.ages.produktwarnung.OverviewActivity;
import at.ages.produktwarnung.R;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMsgService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * @see FirebaseMessagingService#onMessageReceived(RemoteMessage)
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Intent launchIntent = new Intent(this, OverviewActivity.class);
        // If OverviewActivity is already in the task, the activities above it are cleared instead
        // of stacking another one on top.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent across messages,
        // and FLAG_IMMUTABLE is required on Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels only exist from API 26, and creating an existing channel with the same id does
        // not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "DEFAULT_CHANNEL_ID";
            String channelName = "Default Channel";
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }

        if (remoteMessage.getNotification() != null) {
            Notification notification = new NotificationCompat.Builder(this, "DEFAULT_CHANNEL_ID")
                    .setSmallIcon(R.drawable.ic_stat_name) // notification icon
                    .setContentTitle(remoteMessage.getNotification().getTitle()) // title for notification
                    .setContentText(remoteMessage.getNotification().getBody()) // body message for notification
                    .setAutoCancel(true) // clear notification after click
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentIntent(pendingIntent)
                    .build();

            // The fixed id 0 makes each new message replace the previous notification instead of
            // adding another.
            manager.notify(0, notification);
        }
    }
}
