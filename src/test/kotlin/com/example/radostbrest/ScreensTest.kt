/*
 * Starts each screen on its own with a bare intent and checks that its layout holds the expected
 * views. Intro should start Main and finish; AddQuestion, Article, GalleryView and FullImageView
 * should show their fields, their text or their loading label. startHost runs before each test, so
 * every screen starts with the globals reset and the site answering.
 */
package com.example.radostbrest

import android.content.Intent
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.ortiz.touchview.TouchImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    private fun intent(cls: Class<*>) = Intent(RuntimeEnvironment.getApplication(), cls)

    /**
     * Resets the app's globals and starts the site before each test, since the screens are built
     * without startMain.
     */
    @Before
    fun host() = startHost()

    @Test
    fun introStartsMainAndFinishes() {
        // Intro finishes itself straight after asking for Main.
        val intro = Robolectric.buildActivity(Intro::class.java).setup().get()
        assertTrue(intro.isFinishing)
        val main = follow(intro, Main::class.java)
        assertEquals("Новости", main.findViewById<TextView>(R.id.page_name_text).text.toString())
        main.findViewById<ImageButton>(R.id.open_close_menu_btn)
        main.findViewById<LinearLayout>(R.id.menu_container)
        main.findViewById<LinearLayout>(R.id.main_screen)
        // The ask button is looked up inside its container, and the loading text inside
        // loading_message.
        main.findViewById<LinearLayout>(R.id.add_question_btn_container).findViewById<Button>(R.id.add_question_btn)
        main.findViewById<LinearLayout>(R.id.loading_message).findViewById<TextView>(R.id.loading_message_text)
        waitForPage(main)
    }

    @Test
    fun addQuestionInflatesItsForm() {
        // AddQuestion is built with an intent that has no extras.
        val screen = Robolectric.buildActivity(AddQuestion::class.java, intent(AddQuestion::class.java)).setup().get()
        screen.findViewById<ImageButton>(R.id.back_btn)
        screen.findViewById<EditText>(R.id.name_field)
        screen.findViewById<TextInputEditText>(R.id.question_description)
        screen.findViewById<TextView>(R.id.questions_symbol_counter)
        screen.findViewById<EditText>(R.id.code_field)
        screen.findViewById<TouchImageView>(R.id.code_pic)
        screen.findViewById<Button>(R.id.send_question_btn)
        screen.findViewById<WebView>(R.id.returned_field)
        screen.findViewById<LinearLayout>(R.id.add_question_container)
        screen.findViewById<LinearLayout>(R.id.loading_message).findViewById<TextView>(R.id.loading_message_text)
    }

    @Test
    fun articleAndGalleryViewShowTheirText() {
        for (cls in listOf(Article::class.java, GalleryView::class.java)) {
            // html() percent-decodes text loaded with loadData, so the % sign checks that the text
            // reaches the WebView unchanged.
            val text = "<p>Собрано 100% средств на ремонт купола</p>"
            val screen = Robolectric.buildActivity(cls, intent(cls).putExtra("pageText", text)).setup().get()
            // The back button finishes the screen.
            screen.findViewById<ImageButton>(R.id.back_btn).performClick()
            assertTrue(html(screen.findViewById(R.id.page_web_view)).contains(text))
            assertTrue(screen.isFinishing)
        }
    }

    @Test
    fun fullImageViewShowsItsLoadingLabel() {
        val screen = Robolectric.buildActivity(FullImageView::class.java,
            intent(FullImageView::class.java).putExtra("picFullUrl", "https://site.example/article_pics/a.jpg")).setup().get()
        screen.findViewById<TouchImageView>(R.id.img)
        val label = screen.findViewById<LinearLayout>(R.id.loading_message).getChildAt(0) as TextView
        // Right after setup, before any picture arrives, the label reads Загрузка....
        assertEquals("Загрузка...", label.text.toString())
    }
}
