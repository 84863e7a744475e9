package com.welvarex

import android.content.Context

/**
 * Keeps a context and is registered as the page's "Android" JavaScript interface during WebView
 * setup.
 */
class WebAppInterface(private val context: Context)
