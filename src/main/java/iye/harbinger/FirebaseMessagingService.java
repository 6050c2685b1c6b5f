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
 * Shows a system notification for every incoming message that has a notification part. The
 * superclass is fully qualified because this class has the same simple name.
 */
public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage){
        super.onMessageReceived(remoteMessage);
        // Only a message with a notification payload has a title and body to show. For data-only
        // messages getNotification() returns null, and nothing is shown.
        if (remoteMessage.getNotification() == null) {
            return;
        }
        String notification_title = remoteMessage.getNotification().getTitle();
        String notification_message = remoteMessage.getNotification().getBody();
        String clickAction = remoteMessage.getNotification().getClickAction();
        String senderUid = remoteMessage.getData().get("senderUid");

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
        resultIntent.putExtra("senderUid", senderUid);

        // Truncating the current time in milliseconds to int gives a distinct id per notification,
        // so a new one does not replace older ones unless two arrive in the same millisecond. The
        // id is also the request code, so each notification keeps its own PendingIntent and its
        // own senderUid.
        int mNotificationId = (int) System.currentTimeMillis();
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        this,
                        mNotificationId,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(mNotificationId, mBuilder.build());

    }
}
