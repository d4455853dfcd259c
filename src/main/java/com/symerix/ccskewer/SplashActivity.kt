/*
 * Shows a splash image while the device registers with the server, then opens MainActivity. The
 * FCM token starts the init request with the device's ANDROID_ID. The view model's results set the
 * WebView token cookie, load the server's splash image, show refusals and errors as toasts, and
 * choose the URL that MainActivity opens.
 */
package com.symerix.ccskewer

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.Settings
import android.webkit.CookieManager
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.viewModels

import com.symerix.ccskewer.network.HttpDefine
import com.symerix.ccskewer.viewmodel.SplashViewModel
import com.symerix.labs.base.BaseActivity

import dagger.hilt.android.AndroidEntryPoint

import java.net.URL

import kotlin.concurrent.thread

const val SPLASH_TIME = 3000L

/**
 * Hilt_SplashActivity extends the BaseActivity named here, so the activity keeps that base class
 * while taking part in Hilt injection.
 */
@AndroidEntryPoint(BaseActivity::class)
class SplashActivity : Hilt_SplashActivity() {

    private val viewModel: SplashViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        val splashImage = findViewById<ImageView>(R.id.splash_image)
        splashImage.setOnClickListener { viewModel.onClick() }
        // After SPLASH_TIME (3000 ms), splashEnd turns true and its observer below opens the site
        // root.
        splashImage.postDelayed(viewModel::setSplashEnd, SPLASH_TIME)

        viewModel.fcmToken.observe(this) {
            val deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            viewModel.requestInit(deviceId.orEmpty(), it)
        }
        // The cookie is set for the main URL, so MainActivity's WebView sends the token with its
        // requests.
        viewModel.token.observe(this) { CookieManager.getInstance().setCookie(HttpDefine.main, "token=$it") }
        viewModel.splashImageUrl.observe(this) {
            thread {
                // Network I/O, so it runs off the main thread. Any failure leaves the image as it
                // was, and only setting the bitmap goes back to the UI thread.
                runCatching { URL(it).openStream().use(BitmapFactory::decodeStream) }
                    .getOrNull()?.let { runOnUiThread { splashImage.setImageBitmap(it) } }
            }
        }
        viewModel.responseResult.observe(this) { showMessage(it.message) }
        viewModel.throwable.observe(this) { showMessage(it.message) }
        viewModel.isDismiss.observe(this) { if (it) openMain(viewModel.landingUrl.value ?: HttpDefine.main) }
        viewModel.splashEnd.observe(this) { if (it) openMain(HttpDefine.main) }
    }

    private fun showMessage(message: String?) = Toast.makeText(this, message, Toast.LENGTH_LONG).show()

    private fun openMain(url: String) {
        startActivity(Intent(this, MainActivity::class.java).putExtra(EXTRA_URL, url))
        finish()
    }
}
