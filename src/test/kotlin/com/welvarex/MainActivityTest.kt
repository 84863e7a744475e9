/*
 * Robolectric tests that start MainActivity from the launcher intent and check the WebView setup
 * it performs. They cover the loaded URL, the user-agent suffix, file access, the JavaScript
 * interface, the progress-bar behaviour, console logging, and which origins get permission
 * requests granted. The activity and its chrome client are built lazily. JUnit creates a new test
 * instance for each test, so every test works on a freshly set-up activity.
 */
package com.welvarex

import android.net.Uri
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.PermissionRequest
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val activity: MainActivity by lazy {
        val context = RuntimeEnvironment.getApplication()
        // Fails early unless the manifest makes MainActivity the launcher entry, before the
        // activity is built and taken through its lifecycle.
        val launcherIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(MainActivity::class.java.name, launcherIntent.component!!.className)
        Robolectric.buildActivity(MainActivity::class.java, launcherIntent).setup().get()
    }
    /**
     * This is the chrome client installed during setup, read from the WebView's shadow so its
     * callbacks can be called directly.
     */
    private val chrome by lazy { shadowOf(activity.webView).webChromeClient }

    @Test
    fun startLoadsTheSiteWithTheAppUserAgentAndInterface() {
        assertEquals("https://welvarex.com", shadowOf(activity.webView).lastLoadedUrl)
        val userAgent = activity.webView.settings.userAgentString
        assertTrue(userAgent.endsWith(" ANDROID APP"))
        assertFalse(activity.webView.settings.allowUniversalAccessFromFileURLs)
        assertTrue(activity.savedLogs.contains("User agent $userAgent"))
        assertTrue(shadowOf(activity.webView).getJavascriptInterface("Android") is WebAppInterface)
    }

    @Test
    fun progressBarShowsWhileLoadingExceptOnGamePages() {
        chrome.onProgressChanged(activity.webView, 40)
        assertEquals(View.VISIBLE, activity.progressBar.visibility)
        assertEquals(40, activity.progressBar.progress)
        chrome.onProgressChanged(activity.webView, 100)
        assertEquals(View.GONE, activity.progressBar.visibility)
        // Progress from an unrelated WebView, and then progress on a game page, must both leave
        // the bar hidden as it was after the 100 step.
        chrome.onProgressChanged(WebView(activity), 40)
        activity.webView.loadUrl("https://welvarex.com/elitedangerous")
        chrome.onProgressChanged(activity.webView, 40)
        assertEquals(View.GONE, activity.progressBar.visibility)
    }

    @Test
    fun consoleMessagesAreSaved() {
        // Returning true marks the message as handled, and the text is stored with a WEBVIEW:
        // prefix.
        assertTrue(chrome.onConsoleMessage(ConsoleMessage("hello", "", 1, ConsoleMessage.MessageLevel.LOG)))
        assertTrue(activity.savedLogs.contains("WEBVIEW: hello"))
    }

    @Test
    fun permissionRequestsAreGrantedToTheSiteOnlyAndLogged() {
        val answers = mutableListOf<String>()
        // The same video-capture request comes first from the site's own origin and then from a
        // foreign one, so the expected answers are a grant followed by a denial.
        for (origin in listOf("https://welvarex.com", "https://other.example")) chrome.onPermissionRequest(object : PermissionRequest() {
            override fun getOrigin() = Uri.parse(origin)
            override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE)
            override fun grant(resources: Array<String>) { answers += resources }
            override fun deny() { answers += "denied" }
        })
        assertEquals(listOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE, "denied"), answers)
        // The granted request also leaves its origin string in the saved logs.
        assertTrue(activity.savedLogs.contains("https://welvarex.com"))
    }
}
