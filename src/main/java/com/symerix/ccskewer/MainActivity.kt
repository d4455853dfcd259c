/*
 * Shows the site in a WebView and serves as the contract that its web and chrome clients call back
 * into. The first URL comes from the launching intent and is loaded through MainViewModel's
 * landingUrl LiveData. Client callbacks drive the popup WebView, the pull-to-refresh spinner and
 * swipe state, file picking and location permission. Both WebViews are set up lazily on first use,
 * so that use must come after setContentView.
 */
package com.symerix.ccskewer

import android.Manifest
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.symerix.ccskewer.network.HttpDefine
import com.symerix.ccskewer.viewmodel.MainViewModel
import com.symerix.ccskewer.web.ContractWebviewClient
import com.symerix.ccskewer.web.JavaScriptInterface
import com.symerix.ccskewer.web.WmpoChromeClient
import com.symerix.ccskewer.web.WmpoWebViewClient
import com.symerix.labs.base.BaseActivity

const val EXTRA_URL = "url"

class MainActivity : BaseActivity(), ContractWebviewClient {

    private val viewModel: MainViewModel by viewModels()
    private val swipeRefresh by lazy { findViewById<SwipeRefreshLayout>(R.id.swipe_refresh) }
    private val webView by lazy { setUpWebView(R.id.web_view) }
    /**
     * This WebView is set up only on the first onOpenWindow. It gets the same clients, so its
     * links also report back to this activity.
     */
    private val popupWebView by lazy { setUpWebView(R.id.popup_web_view) }

    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Launchers must be registered before the activity starts, so this is done as a property
     * initializer. A cancelled pick parses to null, and passing null to the callback cancels the
     * page's request.
     */
    private val fileChooser = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        filePathCallback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(it.resultCode, it.data))
    }

    /**
     * Each geolocation prompt replaces this, so the permission answer goes only to the latest
     * prompt's callback.
     */
    private var onLocationPermission: (Boolean) -> Unit = {}
    private val locationPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { onLocationPermission(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Only the main WebView exposes the bridge, as the global ccskewer in page scripts. The
        // popup WebView does not.
        webView.addJavascriptInterface(JavaScriptInterface(this), "ccskewer")

        swipeRefresh.setOnRefreshListener { webView.reload() }
        viewModel.isSwipeEnabled.observe(this) { swipeRefresh.isEnabled = it }
        viewModel.landingUrl.observe(this) { webView.loadUrl(it) }
        viewModel.setLandingUrl(intent.getStringExtra(EXTRA_URL) ?: HttpDefine.main)
    }

    private fun setUpWebView(id: Int) = findViewById<WebView>(id).apply {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        // Supporting multiple windows makes the chrome client get onCreateWindow for new-window
        // requests. Opening windows automatically lets scripts call window.open without a user
        // gesture.
        settings.setSupportMultipleWindows(true)
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.setGeolocationEnabled(true)
        webViewClient = WmpoWebViewClient(this@MainActivity, this@MainActivity)
        webChromeClient = WmpoChromeClient(this@MainActivity)
    }

    override fun onOpenWindow(url: String) {
        popupWebView.visibility = View.VISIBLE
        popupWebView.loadUrl(url)
    }

    override fun onCloseWindow() {
        popupWebView.visibility = View.GONE
    }

    override fun onPageFinished() {
        swipeRefresh.isRefreshing = false
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ) {
        this.filePathCallback = filePathCallback
        fileChooserParams?.let { fileChooser.launch(it.createIntent()) }
    }

    override fun onGeolocationPermissionsShowPrompt(
        origin: String?,
        callback: GeolocationPermissions.Callback?
    ) {
        // retain is false, so the WebView keeps the answer no longer than the current page and
        // asks again after that.
        onLocationPermission = { callback?.invoke(origin, it, false) }
        locationPermission.launch(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    override fun onSwipeRefreshEnabled(enabled: Boolean) {
        viewModel.isSwipeEnabled.value = enabled
    }
}
