/*
 * Forwards window, file-chooser and geolocation callbacks to a ContractWebviewClient. Each new
 * window gets a child WebView that is never shown. Its only job is to catch the first URL it is
 * asked to load. For dialogs that URL opens in an external viewer, and otherwise it goes to the
 * contract's onOpenWindow.
 */
package com.symerix.ccskewer.web

import android.content.Intent
import android.net.Uri
import android.os.Message
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class WmpoChromeClient(private val contractWebviewClient: ContractWebviewClient) : WebChromeClient() {

    override fun onCreateWindow(
        view: WebView?,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message?
    ): Boolean {
        val context = view?.context ?: return true
        resultMsg?.let {
            // The child WebView goes back to the opener through the message transport.
            // sendToTarget completes the request, so the pending navigation is sent to this child.
            val newWebView = WebView(context)
            (it.obj as WebView.WebViewTransport).webView = newWebView
            it.sendToTarget()
            newWebView.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    // Every request that has a URL is consumed here, so the child never renders
                    // content. Only a null URL falls through to default handling.
                    request?.url?.let {
                        if (isDialog) {
                            val intent = Intent(Intent.ACTION_VIEW, it)
                            context.startActivity(intent)
                            return true
                        }
                        contractWebviewClient.onOpenWindow(it.toString())
                        return true
                    }
                    return super.shouldOverrideUrlLoading(view, request)
                }
            }
        }
        return true
    }

    override fun onCloseWindow(window: WebView?) {
        super.onCloseWindow(window)
        contractWebviewClient.onCloseWindow()
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        contractWebviewClient.onShowFileChooser(webView, filePathCallback, fileChooserParams)
        // Returning true tells WebView that a chooser is in progress. The contract implementer
        // then owns filePathCallback and must invoke it, even with null on cancel, or later
        // chooser requests will not fire.
        return true
    }

    override fun onGeolocationPermissionsShowPrompt(
        origin: String?,
        callback: GeolocationPermissions.Callback?
    ) {
        super.onGeolocationPermissionsShowPrompt(origin, callback)
        contractWebviewClient.onGeolocationPermissionsShowPrompt(origin, callback)
    }
}
