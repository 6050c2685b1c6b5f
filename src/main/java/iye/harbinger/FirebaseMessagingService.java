package iye.harbinger;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Shows a system notification for every incoming message. The superclass is fully qualified
 * because this class has the same simple name.
 */
public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage){
        super.onMessageReceived(remoteMessage);
        // The message must carry a notification payload. For data-only messages getNotification()
        // returns null.
        String notification_title = remoteMessage.getNotification().getTitle();
        String notification_message = remoteMessage.getNotification().getBody();
        String clickAction = remoteMessage.getNotification().getClickAction();
        String notif_postKey = remoteMessage.getData().get("senderUid");

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.lokiiii)
                        .setContentTitle(notification_title)
                        .setContentText(notification_message)
                        .setSound(defaultSoundUri)
                        .setAutoCancel(true);

        // The click action becomes the intent action, so some activity must declare a matching
        // intent filter.
        Intent resultIntent = new Intent(clickAction);
        resultIntent.putExtra("senderUid", notif_postKey);

        // All notifications with the same click action share one PendingIntent (request code 0,
        // FLAG_UPDATE_CURRENT). The newest senderUid therefore replaces the extras of those still
        // shown.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        this,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        // Truncating the current time in milliseconds to int gives a distinct id per notification,
        // so a new one does not replace older ones unless two arrive in the same millisecond.
        int mNotificationId = (int) System.currentTimeMillis();
        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(mNotificationId, mBuilder.build());

    }
}
