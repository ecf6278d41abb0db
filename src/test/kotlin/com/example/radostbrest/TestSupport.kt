package com.example.radostbrest

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import java.time.Duration
import com.ortiz.touchview.TouchImageView
import com.squareup.picasso.PicassoProvider
import org.jsoup.Jsoup
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInSite

/** What Android does before the first screen: a new process, the site answering, Picasso's provider created. */
fun startHost() {
    // Robolectric keeps one class loader for many tests, so the app's globals get the values a new process gives them.
    mainPage = 1; questionPage = 1; questionCategory = 0; galleryPage = 1
    pageName = ""; menuClick = ""; md = ""; currentDateU = System.currentTimeMillis() / 1000
    StandInSite.start()
    // Robolectric creates a declared provider only on first use; Android creates it when the process starts.
    Robolectric.setupContentProvider(PicassoProvider::class.java, "com.example.radostbrest.com.squareup.picasso")
}

/** Runs the main looper until the condition holds, while AsyncTask and Picasso work in the background. */
fun waitUntil(what: String, condition: () -> Boolean) {
    val end = System.nanoTime() + 20_000_000_000L
    while (true) {
        // Picasso batches its results with delayed messages, which run only as Robolectric's clock moves on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (condition()) return
        if (System.nanoTime() > end) fail("timed out waiting for $what")
        Thread.sleep(20)
    }
}

/** Starts the activity that the given one asked Android to start, as Android would. */
fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
    val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing was started")
    if (intent.component?.className != cls.name) throw AssertionError("started ${intent.component}")
    return Robolectric.buildActivity(cls, intent).setup().get()
}

/** Takes the active network away, as with no connection. */
fun goOffline() {
    val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    shadowOf(manager).setActiveNetworkInfo(null)
}

/** Launches Intro as Android starts the app and follows it to Main. */
fun startMain(): Main {
    startHost()
    return follow(Robolectric.buildActivity(Intro::class.java).setup().get(), Main::class.java)
}

/** Starts the app, with the news page loaded. */
fun launchApp(): Main = startMain().also { waitForPage(it) }

fun waitForPage(main: Activity) =
    waitUntil("the page") { main.findViewById<View>(R.id.loading_message).visibility == View.GONE }

/** Runs the block while the site answers every request with an HTTP error, as a site that is down. */
fun siteDown(block: () -> Unit) {
    System.setProperty("standin.down", "true")
    try { block() } finally { System.clearProperty("standin.down") }
}

/** The HTML a WebView reads: loadData's text is a data URL, so WebView percent-decodes it and ends it at a '#'. */
fun html(web: WebView): String = shadowOf(web).lastLoadDataWithBaseURL?.data
    ?: shadowOf(web).lastLoadData?.let { Uri.decode(it.data.substringBefore('#')) } ?: ""

/** The text of each view drawn in a container, depth first: a WebView's page as text, a TextView's text. */
fun shown(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> listOf()
    view is WebView -> listOf(Jsoup.parse(html(view)).text())
    view is TextView -> listOf(view.text.toString())
    view is TouchImageView -> listOf(view.drawable?.let { "[picture ${it.intrinsicWidth}x${it.intrinsicHeight}]" } ?: "")
    view is ViewGroup -> (0 until view.childCount).flatMap { shown(view.getChildAt(it)) }
    else -> listOf()
}

/** The WebViews drawn in a container, in order. */
fun webViews(view: View): List<WebView> = when (view) {
    is WebView -> listOf(view)
    is ViewGroup -> (0 until view.childCount).flatMap { webViews(view.getChildAt(it)) }
    else -> listOf()
}

/** The first view of the given type under a container whose text is the given one. */
fun <T : TextView> find(root: View, cls: Class<T>, text: String): T? = when {
    cls.isInstance(root) && (root as TextView).text.toString() == text -> cls.cast(root)
    root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), cls, text) }
    else -> null
}

/** Clicks the button with that text on the page and waits for the page it asks for. */
fun press(main: Activity, text: String) {
    val button = find(main.findViewById(R.id.main_screen), android.widget.Button::class.java, text)
        ?: throw AssertionError("no button $text")
    button.performClick()
    waitForPage(main)
}

/** A tap on a link, as a WebView hands it to its WebViewClient. */
fun tap(web: WebView, url: String) = shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = mapOf<String, String>()
})
