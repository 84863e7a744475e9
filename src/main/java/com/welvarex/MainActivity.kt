/*
 * Builds a full-screen WebView with a horizontal progress bar layered over it, then hands both to
 * setupWebView along with this activity and its log list, and finally loads the site. The view and
 * the bar are public fields, so tests can inspect them after setup.
 */
package com.welvarex

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup.LayoutParams
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar

class MainActivity : Activity() {

    /**
     * This message list is passed to setupWebView and lasts only as long as the activity does.
     */
    val savedLogs = mutableListOf<String>()
    lateinit var webView: WebView
    lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        progressBar = ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal)
        val content = FrameLayout(this)
        content.addView(webView)
        // The bar is added after the WebView, so it draws over the WebView's top edge at full
        // width and only its own height.
        content.addView(progressBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        setContentView(content)

        setupWebView(webView, progressBar, "android", this, savedLogs, "")
        webView.loadUrl("https://welvarex.com")
    }
}
