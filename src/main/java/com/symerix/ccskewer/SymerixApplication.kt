/*
 * Runs once as the process starts: saves the application context in CommonContext, initializes
 * Firebase and installs an App Check provider, starts AppsFlyer with a key read from resources,
 * and on Android O and later registers a high-importance notification channel whose id and name
 * come from string resources.
 */
package com.symerix.ccskewer

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.graphics.Color
import android.os.Build
import com.appsflyer.AppsFlyerLib
import com.google.firebase.FirebaseApp
import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.appcheck.debug.DebugAppCheckProviderFactory
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class SymerixApplication : Hilt_SymerixApplication() {
    override fun onCreate() {
        super.onCreate()

        // Done first so code reading CommonContext.getContext during the steps below finds it set.
        CommonContext.initialize(this.applicationContext)

        FirebaseApp.initializeApp(this);
        val firebaseAppCheck = FirebaseAppCheck.getInstance();
        firebaseAppCheck.installAppCheckProviderFactory(DebugAppCheckProviderFactory.getInstance());
        // init must come before start; the null argument registers no conversion listener.
        AppsFlyerLib.getInstance().init(getString(R.string.af_dev_key), null, this);
        AppsFlyerLib.getInstance().start(this)
        AppsFlyerLib.getInstance().setDebugLog(true)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val channel = NotificationChannel(
                getString(R.string.firebase_channel_id),
                getString(R.string.firebase_channel_name),
                NotificationManager.IMPORTANCE_HIGH
            )
            channel.setShowBadge(true)
            channel.enableVibration(true)
            // Values are milliseconds alternating off and on: wait 100, vibrate 200, wait 100,
            // vibrate 200.
            channel.vibrationPattern = longArrayOf(100, 200, 100, 200)
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            channel.enableLights(true)
            channel.lightColor = Color.GREEN
            notificationManager.createNotificationChannel(channel)
        }
    }
}
