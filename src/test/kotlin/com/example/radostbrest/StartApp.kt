package com.example.radostbrest

import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start here, where Robolectric is its host: launches Intro as Android would, with the stand-in site
 * answering, and prints what Main then shows. Not part of the test run: `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val main = launchApp()
        println("== " + main.findViewById<TextView>(R.id.page_name_text).text)
        shown(main.findViewById<LinearLayout>(R.id.main_screen)).forEach { println("-- $it") }
    }
}
