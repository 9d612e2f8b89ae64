/*
 * Shows the service's account web page inside a WebView, signed in through cookies built from the
 * stored user id and session. onCreate chooses the start URL from the user id and a config flag,
 * then loadWebPage configures the WebView, resets cookies and loads the page. Links on the service
 * host stay in the view and others open in an external app. Whenever the view model's badKey
 * emits, redirectOnBadKey clears stored credentials and moves the user to the no-auth screen.
 */
package ru.galrinia.smsactivate.activity.addMoneyActivity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import app.common.core.data.viewmodel.MainViewModel
import p.b.a.h.AppConfig
import ru.galrinia.smsactivate.system.authorization.SystemAuthorization

import ru.galrinia.smsactivate.R
import ru.galrinia.smsactivate.activity.smsActivateNoAuthActivity.SMSActivateNoAuthActivity

class AddMoneyActivity : AppCompatActivity() {
    lateinit var webView: WebView
    lateinit var viewModel: MainViewModel

    /**
     * Maps AppConfig.language to a path segment: 0 gives ru, 2 gives cn, 4 gives es, and any other
     * value falls back to en.
     */
    private val language : String = when(AppConfig.language) {
        0 -> "ru"
        2 -> "cn"
        4 -> "es"
        else -> "en"
    }
    private val homeUrl: String = "https://account-portal.example/$language"
    /**
     * Serves both as the host that links are matched against and as the URL the session cookies
     * are stored for.
     */
    private val hostName = "account-portal.example"

    @SuppressLint("SetJavaScriptEnabled")
    private fun loadWebPage(url: String) {
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                val uri = Uri.parse(url)
                val host = uri.host
                // Matches the exact host or any subdomain, ignoring case, so
                // "pay.account-portal.example" stays in view while "account-portal.example.net"
                // and a null host go to an external app.
                if (host != null && (host.equals(hostName, ignoreCase = true) ||
                            host.endsWith(".$hostName", ignoreCase = true))) {
                    view?.loadUrl(url!!)
                    return false
                }
                // Links outside the service host are handed to an external app
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    // Keeps the external activity out of the back stack once the user leaves it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return true
            }
        }
        webView.settings.builtInZoomControls = false
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.javaScriptEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.setSupportMultipleWindows(false)
        webView.webChromeClient = WebChromeClient()

        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        // Clears every stored cookie before the session cookies below are written; the callback
        // only logs.
        CookieManager.getInstance().removeAllCookies {
            Log.d("Cookies", "Removed all cookies from CookieManager")
        }

        // setCookie takes one cookie per call, so the string is split on ";": for id 42 and
        // session abc it yields "userid=42", "session=abc" and the three fixed flags, each stored
        // separately.
        buildString {
            append("userid=")
            append(AppConfig.userId)
            append(";session=")
            append(AppConfig.userSession)
            append(";newMobileAppPopup=1;mobileReminderShown=1;owner=5;")
        }.split(";").forEach {
            CookieManager.getInstance().setCookie(hostName, it)
        }
        webView.isVerticalScrollBarEnabled = true
        webView.isHorizontalScrollBarEnabled = true
        webView.loadUrl(url)

        Log.d("StartCookies", "Cookies set for $hostName")
    }

    override fun onBackPressed() {
        // Back steps through the page history first and only leaves the activity from the first
        // page.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
            onBackPressedDispatcher.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_money)
        webView = findViewById(R.id.webView_balance)

        // Results of loadData arrive through badKey, which is observed at the end of onCreate.
        viewModel = ViewModelProvider(this)[MainViewModel::class.java]
        viewModel.loadData()

        try {
            // Accounts up to this id always open the buy page directly
            val oldVersionByUrlLimit: Int = 1200000
            // A null or non-numeric userId throws here, and the catch below loads homeUrl. For id
            // 1150000 the buy page opens; for 1300000 it opens only when buyUrlEnabled is nonzero.
            val urlOfPaymentForm = if (AppConfig.userId?.toInt()!! <= oldVersionByUrlLimit) {
                "https://account-portal.example/$language/buy"
            } else {
                if (AppConfig.buyUrlEnabled != 0) {
                    "https://account-portal.example/$language/buy"
                } else {
                    homeUrl
                }
            }
            loadWebPage(urlOfPaymentForm)
        } catch (e: Exception) {
            e.printStackTrace()
            loadWebPage(homeUrl)
        }

        // actionBar
        val toolbar = findViewById<Toolbar>(R.id.toolbar_add_money)
        toolbar.title = getString(R.string.add_money)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        // The observer is tied to this activity's lifecycle and calls redirectOnBadKey for every
        // value badKey emits.
        viewModel.badKey.observe(this) {
            redirectOnBadKey(this, it)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                this.finish()
                onBackPressedDispatcher.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}

/**
 * Clears AppConfig and the SystemAuthorization store, initialised with the activity first. Then
 * starts SMSActivateNoAuthActivity with the badKey extra, and finishAffinity closes this activity
 * and those below it in the task.
 */
fun redirectOnBadKey(activity: AddMoneyActivity, isBad: Boolean?) {
    AppConfig.clear()
    val oAuth = SystemAuthorization()
    oAuth.init(activity)
    oAuth.clear()
    val authActivity = Intent(activity, SMSActivateNoAuthActivity::class.java)
    authActivity.putExtra("badKey", true)
    ContextCompat.startActivity(activity, authActivity, null)
    activity.finish()
    activity.onBackPressedDispatcher.onBackPressed()
    activity.finishAffinity()
}
