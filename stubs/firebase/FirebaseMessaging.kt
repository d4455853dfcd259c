// Stand-in for Firebase Cloud Messaging, which no registry here serves: one token per install.
package com.google.firebase.messaging

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.util.UUID

object FirebaseMessaging {
    fun getInstance() = this

    val token: Task<String>
        get() {
            val preferences = FirebaseApp.getInstance().applicationContext
                .getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE)
            val token = preferences.getString("token", null) ?: UUID.randomUUID().toString()
                .also { preferences.edit().putString("token", it).apply() }
            // A locally made UUID, unlike Firebase, whose token comes from FCM registration.
            return Tasks.forResult(token)
        }
}
