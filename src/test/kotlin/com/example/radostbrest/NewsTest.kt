/*
 * Tests the news page and the screens it leads to. The news messages are drawn as one WebView
 * each, read back through html() and reduced to plain text with Jsoup. A tap on a link goes to the
 * page's WebViewClient, which starts Article; a tap on an article's picture starts FullImageView.
 * The tests also check the error text shown when a picture or the whole page cannot load.
 */
package com.example.radostbrest

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import org.jsoup.Jsoup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NewsTest {

    /**
     * One string for each message card: the card's WebView HTML with the markup removed.
     */
    private fun cards(main: Main) = webViews(main.findViewById(R.id.main_screen)).map { Jsoup.parse(html(it)).text() }

    @Test
    fun newsPageShowsPageOneAndShowMoreAppendsPageTwo() {
        val main = launchApp()
        assertEquals("Новости", main.findViewById<TextView>(R.id.page_name_text).text.toString())
        val first = cards(main)
        // Page one of the news has four messages, in this order.
        assertEquals(4, first.size)
        assertTrue(first[0].contains("Божественная литургия"))
        assertTrue(first[1].contains("Приходская библиотека"))
        assertTrue(first[2].contains("Память святителя Николая"))
        assertTrue(first[3].contains("Покров Пресвятой Богородицы"))
        // A message's own styles are dropped, and its site-relative pictures made absolute.
        val message = html(webViews(main.findViewById(R.id.main_screen))[1])
        assertTrue(message.contains("src=\"https://church-site.example/news_pics/library.jpg\""))
        assertTrue(!message.contains("width:300px"))

        val screen = main.findViewById<LinearLayout>(R.id.main_screen)
        // The Показать ещё button is the last child of main_screen.
        val more = screen.getChildAt(screen.childCount - 1) as Button
        assertEquals("Показать ещё", more.text.toString())
        more.performClick()
        waitForPage(main)
        val both = cards(main)
        // Page two is added after the first four cards, which stay unchanged: three more, so seven
        // in all, with both[6] the last.
        assertEquals(first, both.take(4))
        assertEquals(3, both.size - 4)
        assertTrue(both[6].contains("Начало занятий в воскресной школе"))
        // The button hides once page two is shown.
        assertEquals(View.GONE, more.visibility)
    }

    @Test
    fun articleLinkOpensArticleAndItsPictureOpensFullImageView() {
        val main = launchApp()
        val preview = webViews(main.findViewById(R.id.main_screen))[2]
        val link = Jsoup.parse(html(preview)).select("a").first()!!.attr("href")
        // shouldOverrideUrlLoading returns true when the client handles the link itself, here by
        // starting Article, instead of letting the WebView navigate.
        assertTrue(tap(preview, link))
        waitUntil("the article") { shadowOf(main).peekNextStartedActivity() != null }
        val article = follow(main, Article::class.java)
        val text = html(article.findViewById(R.id.page_web_view))
        assertTrue(text.contains("приход отметил память святителя Николая"))
        // The article's picture is made absolute and wrapped in a link to the same file, which the
        // next tap follows to FullImageView.
        assertTrue(text.contains("src=\"https://site.example/article_pics/nikola/1.jpg\""))
        assertTrue(text.contains("href=\"https://site.example/article_pics/nikola/1.jpg\""))

        tap(article.findViewById(R.id.page_web_view), "https://site.example/article_pics/nikola/1.jpg")
        val picture = follow(article, FullImageView::class.java)
        val label = picture.findViewById<LinearLayout>(R.id.loading_message).getChildAt(0) as TextView
        // The label hides only after Picasso delivers the image.
        waitUntil("the picture") { label.visibility == View.GONE }

        article.findViewById<ImageButton>(R.id.back_btn).performClick()
        assertTrue(article.isFinishing)
    }

    @Test
    fun pictureThatFailsToLoadLeavesTheErrorText() {
        // FullImageView is started directly, so the globals, the site and Picasso's provider must
        // be set up first.
        startHost()
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), FullImageView::class.java)
            .putExtra("picFullUrl", "https://site.example/article_pics/missing.jpg")
        val picture = Robolectric.buildActivity(FullImageView::class.java, intent).setup().get()
        val label = picture.findViewById<LinearLayout>(R.id.loading_message).getChildAt(0) as TextView
        waitUntil("the error") { label.text.toString() == "Ошибка загрузки изображения." }
        assertEquals(View.VISIBLE, label.visibility)
    }

    @Test
    fun withTheSiteDownOrNoNetworkTheLoadingMessageShowsTheConnectionError() {
        // Runs the same checks twice: once while the site answers with errors, and once with no
        // active network, where the block simply runs after goOffline.
        for (cutOff in listOf<(() -> Unit) -> Unit>({ siteDown(it) }, { goOffline(); it() })) cutOff {
            val main = startMain()
            val message = main.findViewById<LinearLayout>(R.id.loading_message)
            waitUntil("the error") {
                message.findViewById<TextView>(R.id.loading_message_text).text.toString() ==
                    "Нет соединения с Интернетом. Проверьте подключение."
            }
            assertEquals(View.VISIBLE, message.visibility)
            // No content is drawn.
            assertEquals(0, main.findViewById<LinearLayout>(R.id.main_screen).childCount)
        }
    }
}
