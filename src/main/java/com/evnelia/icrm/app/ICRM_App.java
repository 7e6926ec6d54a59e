/*
 * Starts when the process starts: it saves the application context in a static field, creates one
 * shared CategoryAdapter and registers the app's notification channel. The static getters return
 * these objects to any class, and return null if called before onCreate has run.
 */
package com.evnelia.icrm.app;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.evnelia.icrm.adapters.CategoryAdapter;

public class ICRM_App extends Application {

    private static CategoryAdapter categoryAdapter;
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();

        /*
         *   Create global context in order to access it from anywhere
         */
        context = getApplicationContext();

        initializeAdapters();
        createNotificationChannel();
    }

    /*
     *   Create global adapters
     */
    private void initializeAdapters() {
        categoryAdapter = new CategoryAdapter();
    }



    public static Context getContext() {
        return context;
    }

    public static CategoryAdapter getCategoryAdapter() {
        return categoryAdapter;
    }

    /**
     * Create channel for receiving the notification on Android
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26, hence the version check. Creating a channel with an
            // id that already exists on a later start does not reset the user's settings for it.
            NotificationChannel serviceChannel = new NotificationChannel(
                    AppConst.CHANNEL_ID,
                    "Notification channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }


}
