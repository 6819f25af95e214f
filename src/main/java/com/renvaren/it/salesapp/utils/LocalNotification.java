/*
 * Posts a fixed "Sync Notification" that opens MainActivity when tapped and clears itself once
 * tapped.
 */
package com.renvaren.it.salesapp.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.renvaren.it.salesapp.MainActivity;
import com.renvaren.it.salesapp.R;

public class LocalNotification {
    private Context mContext;
    public LocalNotification(Context mContext) {
        this.mContext = mContext;
    }

    public void localNotify() {
        Intent notifyintent = new Intent(mContext, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
        // updates its intent rather than creating a new one each time.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, notifyintent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        // setDefaults is called twice in this chain; the later call replaces the earlier one, so
        // the notification uses the default sound and lights only.
        builder.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).setWhen(System.currentTimeMillis()).setSmallIcon(R.mipmap.ic_launcher_round).setTicker("Hearty365")
                .setContentTitle("Sync Notification").setContentText("your last sync  .. . . . . . . .").setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setContentIntent(pendingIntent).setContentInfo("Info");
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 makes each call replace the previous notification instead of adding
        // another.
        notificationManager.notify(1, builder.build());
    }

}
