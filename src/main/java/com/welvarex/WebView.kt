/*
 * Prepares an app WebView. It appends the uppercased platform and " APP" to the user agent, turns
 * on JavaScript and storage, exposes a WebAppInterface to page scripts as "Android", and installs
 * a chrome client. The chrome client drives the progress bar, copies console output into the logs
 * and answers permission requests. Log lines go through logAndSaveMessage into savedLogs. Any
 * exception during setup is reported to Sentry instead of reaching the caller.
 */
package com.welvarex

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import io.sentry.Sentry

fun setupWebView(
    webView: WebView,
    progressBarView: ProgressBar,
    platform: String,
    context: Context,
    savedLogs: MutableList<String>,
    email: String,
    clearDomStorage: Boolean = false
) {

    try {
        // SECTION SETUP USER AGENT
        //
        val webSettings = webView.settings
        val userAgent = webSettings.userAgentString
        val platformName = platform.uppercase()
        // For example, platform "android" turns agent "X" into "X ANDROID APP".
        val userAgentName = "$userAgent $platformName APP"

        logAndSaveMessage("User agent $userAgentName", savedLogs, context)
        webView.settings.userAgentString =
            userAgentName


        // SECTION SETUP WEB
        //
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.databaseEnabled = true
        webView.settings.allowContentAccess = true
        webView.settings.allowFileAccess = true
        // File access stays on, but scripts in file URLs cannot read other files or other origins.
        webView.settings.allowFileAccessFromFileURLs = false
        webView.settings.allowUniversalAccessFromFileURLs = false


        // SECTION SETUP INTERFACE
        //
        webView.addJavascriptInterface(WebAppInterface(context), "Android")


        // The database path is only set below KitKat, because newer API levels ignore it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webSettings.databasePath =
                "/data/data/" + webView.context.packageName + "/databases/"
        }


        // SECTION SETUP BACKGROUND AND CLIENT
        //
        webView.setBackgroundColor(Color.TRANSPARENT)
        // Compatibility mode lets some insecure content load inside HTTPS pages.
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

        webView.webViewClient = WebViewClient()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Only debug builds allow remote inspection of page contents.
            WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG)
        }

        // SECTION CHROME CLIENT
        //
        webView.webChromeClient = object : WebChromeClient() {

            // The game pages never show the loading bar
            override fun onProgressChanged(view: WebView, currentPageLoad: Int) {

                // The URL is matched by substring, and a null URL counts as empty, so it uses the
                // normal progress branch.
                if (view.url.orEmpty().contains("/starcitizen") || view.url.orEmpty().contains("/elitedangerous")) {
                    progressBarView.visibility = View.GONE
                } else {
                    progressBarView.progress = currentPageLoad
                    // At 40 the bar shows 40. It is hidden once loading reaches 100.
                    if (currentPageLoad == 100) {
                        progressBarView.visibility = View.GONE
                    } else {
                        progressBarView.visibility = View.VISIBLE
                    }
                }
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                if (consoleMessage != null) {
                    logAndSaveMessage(
                        "WEBVIEW: " + consoleMessage.message(),
                        savedLogs, context
                    )
                }
                // Returning true marks the message as handled.
                return true
            }


            override fun onPermissionRequest(request: PermissionRequest) {
                logAndSaveMessage(
                    "onPermissionRequest", savedLogs, context
                )
                logAndSaveMessage(
                    "==============", savedLogs, context
                )
                logAndSaveMessage(
                    request.origin.toString(), savedLogs, context
                )
                logAndSaveMessage(
                    "==============", savedLogs, context
                )
                // Every requested resource is granted only when the origin host matches this exact
                // name. Subdomains fall through to the default handling.
                if (request.origin.host == "welvarex.com") request.grant(request.resources)
                else super.onPermissionRequest(request)
            }
        }
    }catch (e : Exception){
        // Setup stops at the first failure, so the WebView may be left only partly configured.
        Sentry.captureMessage("Error in setupWebview fun: $e")
    }
}
