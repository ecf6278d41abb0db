package com.example.radostbrest

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import org.jsoup.Jsoup
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInSite

/**
 * The app's start here, where Robolectric is its host: launches Intro as Android would, with the stand-in site
 * answering, and prints what Main then shows. Not part of the test run: `mvn -q test -Dtest=StartApp`.
 * `-Dtaps=a,b,...` then taps, one after another, on the screen in front: a view by its id name
 * (calendar_page_link), a button of the page by its text (Месяц), or the Nth link drawn (link:3), printing what
 * shows after each; `back` presses Back, and `name_field=Ольга` types into a field
 * (`code_field=@picture` types the code that the control picture shows). `-Doffline` starts with no active network.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        if (System.getProperty("offline") != null) goOffline()
        val main = startMain()
        val message = main.findViewById<TextView>(R.id.loading_message_text)
        waitUntil("the page") {
            (message.parent as View).visibility == View.GONE || message.text == main.getString(R.string.message_text_error_connection)
        }
        val screens = mutableListOf<Activity>(main)
        print(screens.last())
        for (tap in System.getProperty("taps", "").split(",").filter { it.isNotBlank() }) {
            println("\n>> $tap")
            var screen = screens.last()
            // getIdentifier takes a name of digits for the number of an id: such a tap is a button's text (a day).
            val id = if (tap.all { it.isDigit() }) 0 else screen.resources.getIdentifier(tap.substringBefore("="), "id", screen.packageName)
            val root = screen.findViewById<View>(android.R.id.content)
            @Suppress("DEPRECATION")
            when {
                tap == "back" -> screen.onBackPressed()
                "=" in tap -> screen.findViewById<TextView>(id).text =
                    tap.substringAfter("=").replace("@picture", StandInSite.codeOnPicture(md) ?: "")
                id != 0 -> screen.findViewById<View>(id).performClick()
                tap.startsWith("link:") -> {
                    val links = webViews(root).flatMap { web -> Jsoup.parse(html(web)).select("a").map { web to it.attr("href") } }
                    val (web, link) = links[tap.removePrefix("link:").toInt() - 1]
                    tap(web, link)
                }
                else -> (buttons(root).firstOrNull { it.text.toString() == tap } ?: throw AssertionError("nothing to tap: $tap")).performClick()
            }
            val loading = screen.findViewById<View>(R.id.loading_message_text)?.parent as View?
            waitUntil("the page") { loading?.visibility != View.VISIBLE }
            settle()
            val dialog = ShadowDialog.getLatestDialog()
            if (dialog != null && dialog.isShowing) {
                println("!! " + dialog.findViewById<TextView>(android.R.id.message)?.text)
                dialog.dismiss()
            }
            val next = shadowOf(screen).nextStartedActivity
            if (next != null) {
                screen = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup().get()
                screens.add(screen)
                settle()
            }
            print(screen)
            if (screen.isFinishing && screens.size > 1) screens.removeAt(screens.size - 1)
        }
    }

    /** The buttons that a user sees on the screen, in order. */
    private fun buttons(view: View): List<Button> = when {
        !view.isShown -> listOf()
        view is Button -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> listOf()
    }

    /** Lets the background work of the screen (Picasso, requests) end. */
    private fun settle() = repeat(20) { waitUntil("the screen") { true }; Thread.sleep(20) }

    private fun print(screen: Activity) {
        println("== " + (screen.findViewById<TextView>(R.id.page_name_text)?.text ?: screen.javaClass.simpleName) +
            if (screen.isFinishing) " (finished)" else "")
        shown(screen.findViewById(android.R.id.content)).filter { it.isNotEmpty() }.forEach { println("-- $it") }
        // The control code, as a person reads it off the picture.
        if (screen is AddQuestion && md != "") println("-- the picture shows " + StandInSite.codeOnPicture(md))
    }
}
