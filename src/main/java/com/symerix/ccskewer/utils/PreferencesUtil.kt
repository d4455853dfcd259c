/*
 * Stores integers in the app's private "ccskewer" preferences. apply writes in the background, and
 * a missing key reads as 0.
 */
package com.symerix.ccskewer.utils

import android.content.Context

object PreferencesUtil {
    private fun preferences(context: Context) =
        context.getSharedPreferences("ccskewer", Context.MODE_PRIVATE)

    fun setPreferenceInt(context: Context, key: String, value: Int) =
        preferences(context).edit().putInt(key, value).apply()

    fun getPreferenceInt(context: Context, key: String) = preferences(context).getInt(key, 0)
}
