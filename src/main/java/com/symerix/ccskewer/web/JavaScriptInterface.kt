/*
 * Exposes methods to page JavaScript. One records a push-event flag in preferences, one opens a
 * URL in an external viewer, and one parses a JSON payload and forwards it as an AppsFlyer event.
 */
package com.symerix.ccskewer.web

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface

import com.appsflyer.AppsFlyerLib
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.symerix.ccskewer.utils.PreferencesUtil

class JavaScriptInterface(private val context: Context) {

    @JavascriptInterface
    fun onSetPushEvent(message: String?) {
        // The message argument is ignored. Any call sets PUSH_EVENT to 1, which WmpoWebViewClient
        // reads in onPageFinished.
        PreferencesUtil.setPreferenceInt(context, "PUSH_EVENT", 1)
    }

    @JavascriptInterface
    fun browse(url: String?) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun trackingEvent(eventName: String, eventValue: String) {
        try {
            val mapper = ObjectMapper()
            val typeRef = object : TypeReference<Map<String, Any>>() {}
            // eventValue must be a JSON object. Malformed input throws here, so the event is
            // dropped and only a stack trace is printed.
            val map = mapper.readValue(eventValue, typeRef)

            AppsFlyerLib.getInstance().logEvent(context, eventName, map)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
