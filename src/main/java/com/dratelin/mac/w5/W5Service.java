package com.dratelin.mac.w5;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

/**
 * Posts the stored forecast, the "input" extra that HomeActivity passes (row 0 as
 * DBHelper.getWeather gives it: [0] city, [1] description, [2] max temperature), as one
 * notification on W5.CHANNEL_ID. The repeating alarm starts it again with the same extra.
 */
public class W5Service extends Service {

    static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String[] input = intent == null ? null : intent.getStringArrayExtra("input");
        // Nothing is stored yet, so there is nothing to show.
        if (input != null) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, W5.CHANNEL_ID)
                    .setSmallIcon(R.drawable.introthunder)
                    .setContentTitle(input[0])
                    .setContentText(input[1] + "  " + input[2]);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
