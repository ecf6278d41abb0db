/*
 * Tests the navigation of Main: the diamond button that opens and closes the side menu, the
 * close-app item and Back on the news page, which both ask before closing, and Back on other
 * pages, which returns to the news. The ask button container is expected to show only on the
 * questions page. closeDialog checks the confirmation text each time and returns the dialog so a
 * test can press either answer.
 */
package com.example.radostbrest

import android.content.DialogInterface
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MenuTest {

    private fun menu(main: Main) = main.findViewById<LinearLayout>(R.id.menu_container)

    private fun closeDialog(): AlertDialog {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("Закрыть приложение?", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        return dialog
    }

    @Test
    fun diamondOpensAndClosesTheMenuAndCloseItemClosesIt() {
        val main = launchApp()
        val diamond = main.findViewById<ImageButton>(R.id.open_close_menu_btn)
        diamond.performClick()
        assertEquals(View.VISIBLE, menu(main).visibility)
        // Opening the menu starts an animation on it.
        assertTrue(menu(main).animation != null)
        diamond.performClick()
        // Hiding is not immediate, so the test runs the looper until the menu is GONE.
        waitUntil("the menu to close") { menu(main).visibility == View.GONE }
        diamond.performClick()
        assertEquals(View.VISIBLE, menu(main).visibility)
        main.findViewById<TextView>(R.id.close_float_menu).performClick()
        waitUntil("the menu to close") { menu(main).visibility == View.GONE }
    }

    @Test
    fun closeAppItemAndBackOnNewsAskFirst() {
        val main = launchApp()
        main.findViewById<TextView>(R.id.close_app_link).performClick()
        // The negative answer only dismisses the dialog and leaves Main running.
        closeDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Runs the looper once so the click on the dialog is handled.
        waitUntil("the dialog") { true }
        assertFalse(main.isFinishing)

        // On the news page Back asks the same question, and the positive answer finishes Main.
        @Suppress("DEPRECATION")
        main.onBackPressed()
        closeDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("Main to finish") { main.isFinishing }
    }

    @Test
    fun backOnAnotherPageShowsTheNewsAgainAndCalendarHidesTheAskButton() {
        val main = launchApp()
        // The container is looked up once, and the same view is checked on every page.
        val ask = main.findViewById<View>(R.id.add_question_btn_container)
        main.findViewById<TextView>(R.id.questions_page_link).performClick()
        waitForPage(main)
        assertEquals(View.VISIBLE, ask.visibility)
        @Suppress("DEPRECATION")
        main.onBackPressed()
        waitForPage(main)
        assertEquals(View.GONE, ask.visibility)
        assertEquals("Новости", main.findViewById<TextView>(R.id.page_name_text).text.toString())
        assertTrue(shown(main.findViewById(R.id.main_screen)).any { it.contains("Божественная литургия") })
        // Going back also sets the global pageName to main_page.
        assertEquals("main_page", pageName)

        main.findViewById<TextView>(R.id.questions_page_link).performClick()
        waitForPage(main)
        main.findViewById<TextView>(R.id.calendar_page_link).performClick()
        waitForPage(main)
        assertEquals("Календарь", main.findViewById<TextView>(R.id.page_name_text).text.toString())
        // The ask button is hidden again even when the calendar is opened straight from the
        // questions page.
        assertEquals(View.GONE, ask.visibility)
    }
}
