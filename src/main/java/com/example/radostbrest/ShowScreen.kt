/*
 * Builds the app's screens at runtime inside a given LinearLayout: a news list, a single calendar
 * day, or a month header, chosen by a page string. showPage checks for an active network,
 * downloads the address (with epoch seconds appended for a day), parses the HTML with Jsoup, and
 * fills the reused currentLayout before adding it to mainScreen. Navigation buttons update the
 * shared date fields and page name, clear mainScreen and call showPage again, so each screen is
 * rebuilt from scratch. Tapping a news card starts the Article activity with that card's folder.
 */
package com.example.radostbrest

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.Gravity
import android.widget.Button
import android.widget.ImageView
import android.widget.ImageView.ScaleType.FIT_START
import android.widget.LinearLayout
import android.widget.LinearLayout.HORIZONTAL
import android.widget.LinearLayout.VERTICAL
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.squareup.picasso.Picasso

import java.io.IOException
import java.net.URL
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Date

import kotlin.concurrent.thread

import org.jsoup.Jsoup

/**
 * Holds the state of one displayed screen. showPage reads c_page, address and the date fields, and
 * the private navigation methods change them between calls. The caller supplies the context used
 * to create every view, and the mainScreen container that receives the result.
 */
class ShowScreen(page: String,
                 url: String,
                 private val context: Context,
                 private val mainScreen: LinearLayout) {

    /**
     * Page selector that showPage compares with "main", "calendar_day" and "calendar_month". Any
     * other value draws nothing. calendarMonth switches it to "calendar_month", and nothing here
     * switches it back.
     */
    private var c_page = page
    /**
     * A single container reused for every redraw. Each branch empties it first. It can only be
     * added to mainScreen again after mainScreen.removeAllViews() has detached it, because Android
     * refuses to add a view that already has a parent.
     */
    private val currentLayout = LinearLayout(context)
    /**
     * Base URL. The news page fetches it as is. The day page appends currentDateU to it, for
     * example base plus "1700000000".
     */
    private val address = url
    /**
     * Unix time in seconds, so stepping one day is plus or minus 86400. Starting from 1700000000,
     * the previous button requests 1699913600.
     */
    private var currentDateU = System.currentTimeMillis() / 1000
    /**
     * Date whose year and month drive the month page and the day page's month button. Day
     * navigation never changes it, so that button shows the month held here, not the month of the
     * day on screen.
     */
    private var currentDateP = Date(System.currentTimeMillis())
    /**
     * Zero-based month (January is 0) from the deprecated Date accessor. The month branch
     * recomputes it before using it as an index.
     */
    private var currentMonth = currentDateP.month

    /**
     * Draws the screen named by c_page. It alerts and draws nothing when there is no active
     * network. The news branch returns before its content arrives. The day branch waits for its
     * download, and the month branch builds only local views.
     */
    @SuppressLint("NewApi", "SetTextI18n")
    fun showPage() {
//        Предварительные настройки
        currentLayout.orientation = VERTICAL
        // Receives the downloaded HTML. It is a local var captured by the worker lambdas, so the
        // main thread sees the worker's write only after join() or through the posted runnable.
        var returned = "none_main"
        // Becomes true only when capabilities were found. It gates all three page branches below.
        var permit = false

//      проврка на доступность инета
        var internetIsOk = true
        // getNetworkCapabilities returns null when there is no active network. Any non-null result
        // counts as online here, without checking whether the network actually reaches the
        // internet.
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        if (capabilities == null) internetIsOk = false

        // The dialog is the only feedback when offline. The current contents of mainScreen are
        // left untouched.
        if (!internetIsOk) {
            val warningAlert = AlertDialog.Builder(context)
            warningAlert.setTitle("Внимание!!!")
            warningAlert.setPositiveButton("ок") { dialog, which -> dialog.cancel() }
            warningAlert.setMessage("Проверьте Интернет соединение.")
            warningAlert.show()
        } else {
            permit = true
        }

//        Определение какую страницу нужно отображать
        if (permit) {
            // The branches are separate ifs, but c_page holds one value, so at most one of them
            // runs per call.
            if (c_page == "main") {
                currentLayout.removeAllViews()
                // The network read runs off the main thread because Android throws
                // NetworkOnMainThreadException for network I/O there. This branch does not wait;
                // the worker hands the page to the main thread, where views may be changed.
                thread {
                    val url = URL(address)
                    val windows1251 = Charset.forName("Windows-1251")
                    // The bytes are decoded explicitly as Windows-1251. Without a charset,
                    // toString() would use UTF-8 and mangle Cyrillic text from the site.
                    // A failed read leaves the screen as it was.
                    try {
                        returned = url.readBytes().toString(windows1251)
                    } catch (e: IOException) {
                        return@thread
                    }
                    // post runs the block on mainScreen's UI thread. Clearing mainScreen there
                    // detaches currentLayout, so makeNewsPage can add it again without a parent
                    // conflict.
                    mainScreen.post {
                        mainScreen.removeAllViews()
                        mainScreen.invalidate()
                        makeNewsPage(returned)
                    }
                }
            }
            if (c_page == "calendar_day") {
                currentLayout.removeAllViews()
                // Unlike the news branch, this worker is joined. showPage blocks until the
                // download finishes or fails, so the parsing below always sees the final value of
                // returned.
                thread {
                    val tempAddress = "$address$currentDateU"
                    val url = URL(tempAddress)
                    val windows1251 = Charset.forName("Windows-1251")
                    // A failed read leaves the placeholder, which draws no day.
                    try {
                        returned = url.readBytes().toString(windows1251)
                    } catch (e: IOException) {
                    }
                }.join()
                // Every element with class calendar_day_body is treated as one day. Each yields a
                // button row and an info block inside currentLayout.
                val return_parse = Jsoup.parse(returned)
                val return_parse_line = return_parse.select(".calendar_day_body")

                for (item in return_parse_line) {

//                    Парсинг строки
                    val date_day = item.select(".date").first().ownText()
                    val date_day_old = item.select(".date_old").first().ownText()
                    val holiday = item.select(".holiday").first().ownText()
                    val sedmitsa = item.select(".sedmitsa").first().ownText()
                    val saints = item.select(".saints").first().ownText()
                    val net_posta = item.select(".net_posta").first().ownText()
                    val sploshnaya = item.select(".sploshnaya").first().ownText()
                    val post = item.select(".post").first().ownText()
                    val foot = item.select(".foot").first().ownText()
                    val post_add = item.select(".post_add").first().ownText()
                    val previous = item.select(".previous").first().ownText()
                    // The values of previous and next are compared with "0" only. Any other value,
                    // including an empty string, shows the matching button.
                    val next = item.select(".next").first().ownText()

//                      Кнопки перехода
                    val buttons_linear = LinearLayout(context)
                    buttons_linear.gravity = Gravity.CENTER
                    val buttons_linear_constructor = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    buttons_linear_constructor.setMargins(10, 10, 10, 10)
                    buttons_linear.orientation = HORIZONTAL
                    val b_prev = Button(context)
                    b_prev.text = context.resources.getString(R.string.prev_btn_text)

                    b_prev.setOnClickListener {
                        // Only currentDateU changes; c_page stays "calendar_day", so the redraw
                        // fetches the neighbouring day.
                        calendarNextDay(currentDateU - 86400)
                    }
                    val b_m = Button(context)
                    b_m.text = context.resources.getString(R.string.month_text)
                    b_m.setOnClickListener {
                        // Hands over currentDateP, which changes the page to the month view for
                        // that date.
                        calendarMonth(currentDateP)
                    }
                    val b_next = Button(context)
                    b_next.text = context.resources.getString(R.string.next_btn_text)

                    b_next.setOnClickListener {
                        calendarNextDay(currentDateU + 86400)
                    }

                    // The month button is always present. The arrows appear only when the site
                    // does not mark that direction as "0".
                    if (previous != "0") buttons_linear.addView(b_prev)
                    buttons_linear.addView(b_m)
                    if (next != "0") buttons_linear.addView(b_next)
                    currentLayout.addView(buttons_linear, buttons_linear_constructor)

//                    Контейнер для вывода инфы
                    val linear = LinearLayout(context)
                    val linear_constructor = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    linear_constructor.setMargins(10, 10, 10, 10)
                    linear.setPadding(10, 0, 10, 0)
                    linear.orientation = VERTICAL
                    linear.gravity = Gravity.CENTER_HORIZONTAL

                    //      Заголовки

                    val linear_top = LinearLayout(context)
                    val linear_top_const = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    linear_top_const.setMargins(10, 10, 10, 10)
                    linear_top.orientation = VERTICAL
                    linear_top.gravity = Gravity.CENTER_HORIZONTAL
                    linear_top.setBackgroundResource(R.drawable.round_corners)

                    val textview1 = TextView(context)
                    textview1.text = date_day
                    textview1.textSize = context.resources.getDimension(R.dimen.article_name_font_size)
                    val textview1_const = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    textview1.gravity = Gravity.CENTER_HORIZONTAL
                    linear_top.addView(textview1, textview1_const)
                    val textview2 = TextView(context)
                    val format_old = context.resources.getString(R.string.pattern_for_old_style)
                    // The pattern comes from resources, and the old-style date is passed as its
                    // single argument.
                    textview2.text = String.format(format_old, date_day_old)
                    textview2.textSize = context.resources.getDimension(R.dimen.article_name_font_size)
                    textview2.gravity = Gravity.CENTER_HORIZONTAL
                    linear_top.addView(textview2, linear_top_const)
                    linear.addView(linear_top)

                    //      Праздники
                    if (holiday != "") {
                        // Drawn only for a non-empty holiday, in the red colour resource, centred
                        // under the header block.
                        val textview_holiday = TextView(context)
                        textview_holiday.text = holiday
                        textview_holiday.setTextColor(context.resources.getColor(R.color.red, null))
                        textview_holiday.textSize = context.resources.getDimension(R.dimen.article_name_font_size)
                        val textview_holiday_const = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        textview_holiday.gravity = Gravity.CENTER_HORIZONTAL
                        linear.addView(textview_holiday, textview_holiday_const)
                    }

                    //      Неделя
                    if (sedmitsa != "") {
                        // Shown only when the week text is non-empty. It uses the same heading
                        // size as the dates.
                        val textview_sedmitsa = TextView(context)
                        textview_sedmitsa.textSize = context.resources.getDimension(R.dimen.article_name_font_size)
                        val textview_sedmitsa_const = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        textview_sedmitsa.gravity = Gravity.CENTER_HORIZONTAL
                        textview_sedmitsa.text = sedmitsa
                        linear.addView(textview_sedmitsa, textview_sedmitsa_const)
                    }

                    //      Выводим пустую строку
                    var empty_string = TextView(context)
                    // blank_text is used as a spacer line between sections.
                    empty_string.text = context.resources.getString(R.string.blank_text)
                    linear.addView(empty_string)

                    //      Святые

                    if (saints != "") {
                        val textview_saints = TextView(context)
                        textview_saints.text = saints
                        textview_saints.textSize = context.resources.getDimension(R.dimen.article_text_font_size)
                        linear.addView(textview_saints)
                    }

                    //      Выводим пустую строку
                    empty_string = TextView(context)
                    empty_string.text = context.resources.getString(R.string.blank_text)
                    linear.addView(empty_string)

                    //      Строку сплошняка или нет
                    if (net_posta == "1") {
                        // Fast-free and continuous-week notices are flags: only the exact string
                        // "1" adds the fixed resource text. Both can appear together.
                        val textview_net_posta = TextView(context)
                        textview_net_posta.text = context.resources.getString(R.string.net_posta_text)
                        textview_net_posta.textSize = context.resources.getDimension(R.dimen.article_text_font_size)
                        val textview_net_posta_const = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        textview_net_posta.gravity = Gravity.CENTER_HORIZONTAL
                        linear.addView(textview_net_posta, textview_net_posta_const)
                    }
                    if (sploshnaya == "1") {
                        val textview_sploshnaya = TextView(context)
                        textview_sploshnaya.text = context.resources.getString(R.string.sploshnaya_text)
                        textview_sploshnaya.textSize = context.resources.getDimension(R.dimen.article_text_font_size)
                        val textview_sploshnaya_const = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        textview_sploshnaya.gravity = Gravity.CENTER_HORIZONTAL
                        linear.addView(textview_sploshnaya, textview_sploshnaya_const)
                    }

                    // Skipped on fast-free days even if post has text. Otherwise post and foot are
                    // joined with periods, so "A" and "B" give "A. B.".
                    if ((net_posta != "1") and (post != "")) {
                        val textview_post = TextView(context)
                        val text_post = "$post. $foot."
                        textview_post.text = text_post
                        textview_post.textSize = context.resources.getDimension(R.dimen.article_text_font_size)
                        val textview_post_const = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        textview_post.gravity = Gravity.CENTER_HORIZONTAL
                        linear.addView(textview_post, textview_post_const)
                    }
                    // Extra fast text, shown independently of the flags above whenever it is
                    // non-empty.
                    if (post_add != "") {
                        val textview_post_add = TextView(context)
                        textview_post_add.text = post_add
                        textview_post_add.textSize = context.resources.getDimension(R.dimen.article_text_font_size)
                        val textview_post_add_const = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        textview_post_add.gravity = Gravity.CENTER_HORIZONTAL
                        linear.addView(textview_post_add, textview_post_add_const)
                    }
                    // The info block goes under the button row. Then currentLayout is attached to
                    // mainScreen with the same margin parameters.
                    currentLayout.addView(linear, linear_constructor)
                    mainScreen.addView(currentLayout, linear_constructor)
                }
            }
            // Builds only a header row of previous arrow, year and month label, and next arrow. No
            // day grid is created here.
            if (c_page == "calendar_month") {
                currentLayout.removeAllViews()
                val buttons_linear = LinearLayout(context)
                buttons_linear.gravity = Gravity.CENTER
                val buttons_linear_constructor = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                buttons_linear_constructor.setMargins(10, 10, 10, 10)
                buttons_linear.orientation = HORIZONTAL

                val b_prev = Button(context)
                b_prev.text = context.resources.getString(R.string.prev_btn_text)
                b_prev.setOnClickListener {
                    // The deprecated Date constructor takes the year as an offset from 1900, which
                    // is what .year returns, so the year survives the round trip. An out-of-range
                    // month rolls over: month -1 of year 124 becomes December of year 123. The
                    // first of the month is taken, so no day spills into the following month.
                    calendarMonth(Date(currentDateP.year, currentDateP.month - 1, 1))
                }

                val tv = TextView(context)
                tv.textSize = context.resources.getDimension(R.dimen.article_name_font_size)
                // The pattern keeps a trailing space, and the template adds another, so the label
                // is the year, two spaces, then the month name.
                val format = SimpleDateFormat("yyyy ")
                val format_month = SimpleDateFormat("MM")
                // "MM" formats as "01" to "12". Subtracting 1 gives a zero-based index, so "03"
                // picks monthes[2]. The array must therefore hold at least 12 names.
                currentMonth = format_month.format(currentDateP).toInt() - 1
                tv.text = "${format.format(currentDateP)} ${context.resources.getStringArray(R.array.monthes)[currentMonth]}"

                val b_next = Button(context)
                b_next.text = context.resources.getString(R.string.next_btn_text)

                b_next.setOnClickListener {
                    // A month of 12 rolls into January of the next year. As with the previous
                    // button, the first of the month is taken.
                    calendarMonth(Date(currentDateP.year, currentDateP.month + 1, 1))
                }

                buttons_linear.addView(b_prev)
                buttons_linear.addView(tv)
                buttons_linear.addView(b_next)
                currentLayout.addView(buttons_linear, buttons_linear_constructor)
                // mainScreen was cleared by calendarMonth before this call, so currentLayout has
                // no parent when it is added.
                mainScreen.addView(currentLayout, buttons_linear_constructor)
            }
        }
    }

    /**
     * Turns the downloaded news HTML into cards. Each element with class article_preview_module
     * becomes a clickable rounded block showing date, title, image and description. All cards go
     * into currentLayout, which is then added to mainScreen. It must run on the UI thread, which
     * the posted runnable in showPage ensures.
     */
    private fun makeNewsPage(code: String) {
        val code_parse = Jsoup.parse(code).select(".article_preview_module").iterator()
        while (code_parse.hasNext()) {
            val line_parse = code_parse.next()
            val linear = LinearLayout(context)
            linear.isClickable = true
            linear.isFocusable = true
            linear.setBackgroundResource(R.drawable.round_corners)
            val linear_constructor = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            linear_constructor.setMargins(10, 10, 10, 10)
            linear.orientation = VERTICAL

            //      Для выбора куда переходить
            val textview0 = TextView(context)
            textview0.textSize = context.resources.getDimension(R.dimen.article_date_font_size)
            // The folder text is not shown in the card's list of views. It is kept for the click
            // handler, which passes it to the article screen.
            val folder = line_parse.select(".article_folder").first().ownText()
            textview0.text = folder

            //      Выбранная дата
            val textview1 = TextView(context)
            textview1.textSize = context.resources.getDimension(R.dimen.article_date_font_size)
            val str = line_parse.select(".article_date").first().ownText()
            textview1.text = str
            linear.addView(textview1)

            //      Выбранный заголовок
            val textview2 = TextView(context)
            textview2.textSize = context.resources.getDimension(R.dimen.article_name_font_size)
            val str1 = line_parse.select(".article_name").first().ownText()
            textview2.text = str1
            linear.addView(textview2)

            //      Выбранное фото
            val imageView = ImageView(context)
            // Elements.attr returns the src of the first img in the card that has one. Picasso
            // then downloads and sets the image asynchronously, after the card is already on
            // screen.
            val image = line_parse.select("img").attr("src")
            imageView.scaleType = FIT_START
            Picasso.get().load(image).into(imageView)
            linear.addView(imageView)

            //      Выбранное описание
            val textview3 = TextView(context)
            textview3.textSize = context.resources.getDimension(R.dimen.article_text_font_size)
            val str2 = line_parse.select(".article_description").first().ownText()
            textview3.text = str2
            linear.addView(textview3)
            // Each card's lambda captures its own folder value, so a tap opens the article for
            // that card only.
            linear.setOnClickListener {
                openArticle(context, folder)
            }
            currentLayout.addView(linear, linear_constructor)
        }
        // Added once after the loop, so an HTML page with no matching modules adds an empty
        // container.
        mainScreen.addView(currentLayout)
    }

    /**
     * Starts the Article activity with the card's folder under the extra key "folder". With null
     * options this is a plain context.startActivity call.
     */
    @SuppressLint("ServiceCast")
    private fun openArticle(context: Context, folder: String) {
        val openOurPage =
            Intent(context, Article::class.java).putExtra("folder", folder)
        ContextCompat.startActivity(context, openOurPage, null)
    }

    /**
     * Moves the day view to another Unix-seconds value. Clearing mainScreen before showPage
     * detaches currentLayout so the day branch can re-add it.
     */
    @SuppressLint("SetTextI18n")
    private fun calendarNextDay(newDate: Long) {
        currentDateU = newDate
        mainScreen.removeAllViews()
        showPage()
    }

    /**
     * Switches the screen to the month view for the given date. It stores the date, which the next
     * month-page buttons offset by one month, and clears mainScreen so the rebuilt header replaces
     * the old one.
     */
    private fun calendarMonth(currentDatePNext: Date) {
        c_page = "calendar_month"
        currentDateP = currentDatePNext
        // Set from the zero-based accessor. The month branch overwrites it again from the
        // formatted "MM" value before using it.
        currentMonth = currentDatePNext.month
        mainScreen.removeAllViews()
        showPage()
    }
}
