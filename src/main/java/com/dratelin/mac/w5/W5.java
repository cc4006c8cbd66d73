/*
 * Registers, once per process start and before any activity or service is created, a
 * low-importance notification channel whose id is CHANNEL_ID, so notifications posted on that
 * channel can appear on Android 8.0 and later.
 */
package com.dratelin.mac.w5;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

public class W5 extends Application {

    public static final String CHANNEL_ID = "com.dratelin.mac.w5";

    @Override
    public void onCreate() {
        super.onCreate();

        createNotificationChannel();

    }

    private void createNotificationChannel(){
        try{
            // Notification channels exist only from API 26; older versions skip this and need no
            // channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel serviceChannel = new NotificationChannel(
                        CHANNEL_ID,
                        "Weather 5 Service Channel",
                        NotificationManager.IMPORTANCE_LOW
                );

                NotificationManager manager = getSystemService(NotificationManager.class);
                manager.createNotificationChannel(serviceChannel);
            }
        }catch (IllegalStateException e){

        }
    }

}
