/*
 * Tests the pages reached from Main's menu that show text from the site: timetable, contacts,
 * clergy, questions and gallery. open clicks a menu item and waits until the title, the hidden
 * loading message and some drawn content all show that the page has arrived. Pages are read as the
 * plain text of each WebView under main_screen. The tests also check paging with Показать ещё, the
 * question category spinner, and the path from a gallery album to a full photo.
 */
package com.example.radostbrest

import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import org.jsoup.Jsoup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PagesTest {

    /**
     * A title change alone does not show that the content has arrived, so the wait also needs the
     * loading message gone and at least one child drawn.
     */
    private fun open(main: Main, item: Int, title: String) {
        main.findViewById<TextView>(item).performClick()
        waitUntil(title) {
            main.findViewById<TextView>(R.id.page_name_text).text.toString() == title &&
                main.findViewById<View>(R.id.loading_message).visibility == View.GONE &&
                main.findViewById<LinearLayout>(R.id.main_screen).childCount > 0
        }
    }

    private fun pages(main: Main) = webViews(main.findViewById(R.id.main_screen)).map { Jsoup.parse(html(it)).text() }

    private fun askButton(main: Main) = main.findViewById<View>(R.id.add_question_btn_container).visibility

    @Test
    fun timetableContactsAndClergyShowTheirBodies() {
        val main = launchApp()
        open(main, R.id.timetable_page_link, "Расписание")
        assertTrue(pages(main).single().startsWith("Расписание богослужений"))
        open(main, R.id.contact_page_link, "Контакты")
        assertTrue(pages(main).single().contains("Адрес: г. Брест"))
        open(main, R.id.duhovenstvo_page_link, "Духовенство")
        assertTrue(pages(main).single().contains("Настоятель"))
        assertEquals(View.GONE, askButton(main))
    }

    @Test
    fun questionsArePagedAndFilteredByCategory() {
        val main = launchApp()
        open(main, R.id.questions_page_link, "Вопрос-ответ")
        assertEquals(View.VISIBLE, askButton(main))
        val screen = main.findViewById<LinearLayout>(R.id.main_screen)
        // The category spinner is the first child of the first LinearLayout on the page.
        val spinner = (screen.getChildAt(0) as LinearLayout).getChildAt(0) as Spinner
        assertEquals(11, spinner.adapter.count)
        assertEquals(0, spinner.selectedItemPosition)
        val first = pages(main).single()
        assertTrue(first.contains("Можно ли крестить ребёнка в пост?") && first.contains("Кто может быть крёстным?"))
        // Page one stops before "Как подготовиться к первой исповеди?", which is on page two.
        assertTrue(first.contains("В какие дни не венчают?") && !first.contains("Как подготовиться к первой исповеди?"))

        press(main, "Показать ещё")
        val both = pages(main)
        // Показать ещё adds a second WebView and does not replace the first.
        assertEquals(2, both.size)
        assertTrue(both[1].contains("Как подготовиться к первой исповеди?") && both[1].contains("Когда открыт храм?"))

        // Choosing entry 6 reloads a single page of that category and sets the global questionPage
        // back to 1.
        spinner.setSelection(6)
        waitUntil("the category") { pages(main).size == 1 && pages(main).single().contains("рыбу") }
        assertTrue(!pages(main).single().contains("Когда открыт храм?"))
        assertEquals(1, questionPage)

        open(main, R.id.timetable_page_link, "Расписание")
        // Leaving the questions page hides the ask button.
        assertEquals(View.GONE, askButton(main))
    }

    @Test
    fun galleryIsPagedAndAnAlbumOpensItsPhotos() {
        val main = launchApp()
        open(main, R.id.gallery_page_link, "Фотогалерея")
        // Gallery page one has two albums, and Показать ещё adds two more after them.
        assertEquals(listOf("Святитель Николай, 2026", "Покров, 2026"), pages(main))
        press(main, "Показать ещё")
        assertEquals(listOf("Святитель Николай, 2026", "Покров, 2026", "Воскресная школа", "Пасха, 2026"), pages(main))

        val card = webViews(main.findViewById(R.id.main_screen))[0]
        tap(card, Jsoup.parse(html(card)).select("a").first()!!.attr("href"))
        waitUntil("the album") { shadowOf(main).peekNextStartedActivity() != null }
        val album = follow(main, GalleryView::class.java)
        val web = album.findViewById<WebView>(R.id.page_web_view)
        val photos = Jsoup.parse(html(web)).select("a").map { it.attr("href") }
        // The album's photo links are absolute, one for each of the three photos, in order.
        assertEquals((1..3).map { "https://church.example/gallery_pics/nikola2026/$it.jpg" }, photos)

        // Tapping the second photo opens it in FullImageView.
        tap(web, photos[1])
        val picture = follow(album, FullImageView::class.java)
        val label = picture.findViewById<LinearLayout>(R.id.loading_message).getChildAt(0) as TextView
        waitUntil("the photo") { label.visibility == View.GONE }
    }
}
