/*
 * Turns each received broadcast into one sound-and-vibrate reminder notification whose tap opens
 * LoadingActivity; onReceive builds the tap intent first, then the notification, registers the
 * channel on Android O and later, and posts it last.
 */
package kr.ac.lanririo.vision.emr;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import kr.ac.lanririo.vision.emr.ui.LoadingActivity;
import kr.ac.lanririo.vision.emr.urivet.R;

public class AlarmBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Intent notificationIntent = new Intent(context, LoadingActivity.class);
        // Together these flags reuse a LoadingActivity already on top of the task instead of
        // stacking a new copy, and clear any activities above an existing instance.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT means every broadcast updates the same
        // PendingIntent rather than creating another one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // This channel id must equal channelId below, or on Android O and later the notification
        // is posted to a channel that does not exist.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "notify_001")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(context.getString(R.string.app_name))
                .setContentTitle("유리벳 검사 알림")
                .setContentText("내일은 유리벳 검사일 입니다.")
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels are required from Android O on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            String channelId = "notify_001";
            NotificationChannel channel = new NotificationChannel(channelId, "urione", importance);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 makes each new reminder replace the previous one instead of adding a
        // second notification.
        notificationManager.notify(0, builder.build());
    }
}
