/*
 * Decides which navigations leave the WebView, sends a delayed page-finished notice to the
 * contract, and turns swipe-refresh on or off by URL. Navigation checks run in order: tel: links,
 * a #complete marker, then non-http(s) schemes parsed as intent URIs. Anything else loads
 * normally.
 */
package com.symerix.ccskewer.web

import android.content.Context
import android.content.Intent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.symerix.ccskewer.network.HttpDefine
import com.symerix.ccskewer.utils.PreferencesUtil

import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WmpoWebViewClient(private val context: Context, private val contractWebviewClient: ContractWebviewClient) : WebViewClient() {



    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        request?.let { wrr ->
            if (wrr.url.toString().startsWith("tel:")) {
                val intent = Intent(Intent.ACTION_VIEW, wrr.url)
                context.startActivity(intent)
                return true
            }

            if (wrr.url.toString().contains("#complete")) {
                contractWebviewClient.onCloseWindow()
                return true
            }

            val scheme = wrr.url.scheme
            if (!scheme.equals("http") && !scheme.equals("https")) {
                // An unparseable URI is swallowed by returning true, so the WebView never tries to
                // load a scheme it cannot handle.
                val intent = runCatching { Intent.parseUri(wrr.url.toString(), Intent.URI_INTENT_SCHEME) }
                    .getOrNull() ?: return true
                // The browsable category, with component and selector cleared, limits the intent
                // to apps that accept browsable links rather than a named component.
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.component = null
                intent.selector = null
                try {
                    context.startActivity(intent)
                    return true
                } catch (e: Exception) {
                    e.printStackTrace()
                    // If no app takes the intent, its browser_fallback_url extra loads in this
                    // WebView. Without that extra, control falls to the default handling.
                    intent.getStringExtra("browser_fallback_url")?.apply {
                        view?.loadUrl(this)
                        return true
                    }
                }
            }
        }
        return super.shouldOverrideUrlLoading(view, request)
    }

    @OptIn(DelicateCoroutinesApi::class)
    @Suppress("DEPRECATION")
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // The one-second delay runs off the main thread. The contract call and the JavaScript
        // injection switch back to Main because WebView must be touched there.
        GlobalScope.launch {
            delay(1000)
            withContext(Dispatchers.Main) {
                contractWebviewClient.onPageFinished()
                if (PreferencesUtil.getPreferenceInt(context, "PUSH_EVENT") == 0) {
                    view?.loadUrl("javascript:onSetAllPermissions()")
                }
            }
        }
    }

    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
        super.doUpdateVisitedHistory(view, url, isReload)
        // Swipe-refresh is on only when the URL exactly equals one of these four pages, so any
        // query string or trailing slash turns it off.
        val isEnabled = ((url == HttpDefine.main)
                || (url == HttpDefine.mypage)
                || (url == HttpDefine.notify)
                || (url == HttpDefine.order))
        contractWebviewClient.onSwipeRefreshEnabled(isEnabled)
    }

}
