/*
 * Robolectric tests of the app's flows: app start, splash registration against a local InitServer,
 * swipe and permission handling, link and window routing, the JavaScript bridge, and the file and
 * location callbacks. WebView clients are driven by calling their callbacks through the shadows.
 * Work on other threads is awaited with waitFor.
 */
package com.symerix.ccskewer

import android.app.*
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.*
import android.provider.Settings
import android.view.View
import android.webkit.*
import android.widget.ImageView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.symerix.ccskewer.network.HttpDefine
import com.symerix.ccskewer.server.InitServer
import com.symerix.ccskewer.web.JavaScriptInterface
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit.MILLISECONDS
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so MainActivity is created only in tests that touch main. setup takes it through
     * create, start and resume.
     */
    private val main by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }
    private val webView by lazy { main.findViewById<WebView>(R.id.web_view) }
    private val bridge by lazy { shadowOf(webView).getJavascriptInterface("ccskewer") as JavaScriptInterface }

    /**
     * Polls up to 200 times, 50 ms apart (about 10 s). Before each check it runs pending
     * main-looper tasks, so LiveData updates and posted UI changes land.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        fail("timed out")
    }

    private fun splash(deviceId: String): SplashActivity {
        // Set before the activity is built, so the init request carries this ID.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, deviceId)
        return Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    }

    /**
     * Every method of the proxy request returns the Uri, which covers getUrl. The result is the
     * client's answer to whether it took over the load.
     */
    private fun follow(view: WebView, url: String) = shadowOf(view).webViewClient.shouldOverrideUrlLoading(view,
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, _, _ -> Uri.parse(url) }
            as WebResourceRequest)

    @Test
    fun startKeepsContextAndCreatesChannel() {
        assertSame(app, CommonContext.getContext())
        val channel = app.getSystemService(NotificationManager::class.java)
            .getNotificationChannel(app.getString(R.string.firebase_channel_id))
        // Checks, in order: name, high importance, badge, lights, vibration pattern, private
        // lockscreen visibility and green light color.
        assertEquals(
            listOf(app.getString(R.string.firebase_channel_name), NotificationManager.IMPORTANCE_HIGH, true,
                true, listOf(100L, 200L, 100L, 200L), Notification.VISIBILITY_PRIVATE, Color.GREEN),
            with(channel) {
                listOf(name, importance, canShowBadge(), shouldShowLights(),
                    vibrationPattern.toList(), lockscreenVisibility, lightColor)
            })
    }

    @Test
    fun splashImageTapOpensLandingUrlAndRefusalOrErrorIsShown() {
        val server = InitServer(app.getString(R.string.server_url)).start()
        val activity = splash("device-1")
        val image = activity.findViewById<ImageView>(R.id.splash_image)
        // Waits until the splash bitmap served by InitServer has been decoded and shown. 40 is
        // that image's height.
        waitFor { (image.drawable as BitmapDrawable).bitmap.height == 40 }
        val cookie = CookieManager.getInstance().getCookie(HttpDefine.main)
        image.performClick()
        val opened = shadowOf(activity).nextStartedActivity.let { "${it.component!!.shortClassName} ${it.extras}" }
        println("$cookie; splash image loaded; a tap opens $opened")
        // The server's per-device token: 36 characters of hex digits and hyphens.
        assertTrue(cookie.matches(Regex("token=[0-9a-f-]{36}")))
        // A tap after init opens the landing URL from the response: the server root followed by
        // event.
        assertEquals(".MainActivity Bundle[{url=${HttpDefine.main}event}]", opened)

        // A blank ID is refused. The refusal is shown as a toast, and after SPLASH_TIME the site
        // root opens.
        val refused = splash("")
        waitFor { ShadowToast.getTextOfLatestToast() == "deviceId is required" }
        ShadowLooper.idleMainLooper(SPLASH_TIME, MILLISECONDS)
        assertEquals(HttpDefine.main, shadowOf(refused).nextStartedActivity.getStringExtra(EXTRA_URL))
        // With the server down the request fails, and the error's toast brings the count to 2.
        server.stop()
        splash("device-1")
        waitFor { ShadowToast.shownToastCount() == 2 }
    }

    @Test
    fun pageSwipesOnlyAtTopPagesAndAsksPermissionsUntilPushEvent() {
        assertEquals(HttpDefine.main, shadowOf(webView).lastLoadedUrl)
        val swipe = main.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        // Visiting mypage enables swipe-to-refresh, and visiting "/" disables it.
        for (url in listOf(HttpDefine.mypage, "/")) {
            shadowOf(webView).webViewClient.doUpdateVisitedHistory(webView, url, false)
            assertEquals(url == HttpDefine.mypage, swipe.isEnabled)
        }
        // The first finished load makes the client call the page's onSetAllPermissions. After the
        // bridge reports a push event, the next finished load leaves the main URL as the last one
        // loaded. Each pass also checks that the spinner stops.
        for (expected in listOf("javascript:onSetAllPermissions()", HttpDefine.main)) {
            webView.loadUrl(HttpDefine.main)
            swipe.isRefreshing = true
            shadowOf(webView).webViewClient.onPageFinished(webView, "/")
            waitFor { !swipe.isRefreshing }
            assertEquals(expected, shadowOf(webView).lastLoadedUrl)
            bridge.onSetPushEvent(null)
        }
    }

    @Test
    fun linksAndWindowsOpenWhereTheyBelong() {
        follow(webView, "tel:021")
        assertEquals("tel:021", shadowOf(main).nextStartedActivity.dataString)
        val popup = main.findViewById<WebView>(R.id.popup_web_view)
        val transport = webView.WebViewTransport()
        // The chrome client places its new WebView in the transport, and the test then follows a
        // link inside it.
        shadowOf(webView).webChromeClient.onCreateWindow(webView, false, true, Message.obtain(Handler(Looper.getMainLooper()), 0, transport))
        follow(transport.webView, "http://pay")
        assertEquals(View.VISIBLE to "http://pay", popup.visibility to shadowOf(popup).lastLoadedUrl)
        // A main-view URL ending in #complete hides the popup.
        follow(webView, "http://pay#complete")
        assertEquals(View.GONE, popup.visibility)
        // From here on, starting an activity that nothing handles throws, so the intent's browser
        // fallback URL is loaded instead.
        shadowOf(app).checkActivities(true)
        follow(webView, "intent:#Intent;scheme=shop;S.browser_fallback_url=http%3A%2F%2Fshop;end")
        assertEquals("http://shop", shadowOf(webView).lastLoadedUrl)
        // An intent URI that can't be parsed is still reported as handled.
        assertTrue(follow(webView, "intent:#Intent;x;end"))
    }

    @Test
    fun bridgeBrowsesAndTracksEvents() {
        bridge.browse("http://out")
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).nextStartedActivity.action)
        bridge.trackingEvent("purchase", """{"price": 1000}""")
        waitFor { ShadowLog.getLogs().any { "sendTrackingWithEvent: purchase" in it.msg } }
        // Malformed JSON only has to not throw.
        bridge.trackingEvent("purchase", "{not json")
    }

    @Test
    fun fileChooserHandsBackTheResultAndLocationPromptThePermission() {
        // Robolectric has no WebView provider: a stand-in one parses every result to null.
        ReflectionHelpers.setStaticField(WebViewFactory::class.java, "sProviderInstance",
            ReflectionHelpers.createDeepProxy(WebViewFactoryProvider::class.java))
        val params = object : WebChromeClient.FileChooserParams() {
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf<String>()
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
        }
        // Starts non-null, so assertNull proves the callback received the cancellation.
        var handed: Array<Uri>? = arrayOf()
        shadowOf(webView).webChromeClient.onShowFileChooser(webView, { handed = it }, params)
        shadowOf(main).receiveResult(params.createIntent(), Activity.RESULT_CANCELED, null)
        assertNull(handed)

        // Granted beforehand, so the request returns true without a dialog.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        var answer = false
        shadowOf(webView).webChromeClient.onGeolocationPermissionsShowPrompt("o") { origin, allow, _ ->
            answer = allow && origin == "o"
        }
        waitFor { answer }
    }
}
