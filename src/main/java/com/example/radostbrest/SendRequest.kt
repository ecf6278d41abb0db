/*
 * Fetches one page from the church site in the background and turns it into Android views or an
 * activity launch, choosing the layout by which script name the URL contains. Creating a
 * SendRequest starts the work at once: onPreExecute checks for a network and shows the loading
 * message, doInBackground downloads the page, and onPostExecute hides the message and calls one
 * page builder. The builders parse the HTML with Jsoup and add cards, WebViews, buttons or a
 * calendar grid to the shared page container. Their buttons and links create further SendRequest
 * objects with the same containers, so navigation is a chain of tasks. Paging counters, the
 * current calendar date, the question category and the current page name live in shared variables
 * outside this class that these handlers read and change.
 */
package com.example.radostbrest

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.AsyncTask
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.GridLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.core.content.ContextCompat

import java.io.IOException
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date

import org.jsoup.Jsoup
import org.jsoup.select.Elements

/**
 * One task per request: it carries the URL, the container the page is drawn into, a context for
 * building views and resources, and the loading-message layout shown during the fetch. An
 * AsyncTask can run only once, so every new page or page of results needs a new SendRequest.
 */
public class SendRequest(url: String, container: LinearLayout, context: Context, message: LinearLayout): AsyncTask<Void, Void, String>() {

    private val urlRequest = url

    @SuppressLint("StaticFieldLeak")
    val contextThis = context
        /**
         * Holds the decoded page body; it stays empty when there is no network or the download
         * fails, and the builders read this field rather than the result argument.
         */
        private var requestResult = ""
    /**
     * The loading-message layout; it is shown before each fetch, hidden after a successful one,
     * and handed to every follow-up request so they share one indicator.
     */
    private var messageContainer: LinearLayout = message
    /**
     * The view group every builder appends to; some pages clear it first, while "show more" pages
     * keep appending to it.
     */
    private val pageContent = container
    /**
     * Set on the calling thread in onPreExecute and read in doInBackground, which clears it when
     * the fetch fails. AsyncTask runs onPreExecute before doInBackground starts.
     */
    private var internetIsOk = true

    /**
     * Starting the task from the constructor means a bare SendRequest(...) call is the whole
     * request; AsyncTask requires this to happen on the main thread.
     */
    init {
        execute()
    }
    /**
     * Runs on the calling thread before the download: only the presence of an active network is
     * checked, not whether the site answers.
     */
    @Deprecated("Deprecated in Java")
    override fun onPreExecute() {
        super.onPreExecute()
        // A null capabilities object means no active network, so doInBackground skips the download
        // and onPostExecute shows the error text.
        val connectivityManager = contextThis.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities: NetworkCapabilities? = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        if (capabilities == null)
        {
            internetIsOk = false
        }


        // The message is made visible for every request, including ones that will end with the
        // connection error.
        messageContainer.visibility = View.VISIBLE
    }
    /**
     * Runs off the UI thread and touches no views; its only outputs are requestResult and
     * internetIsOk, both read later by onPostExecute.
     */
    @Deprecated("Deprecated in Java")
    override fun doInBackground(vararg params: Void?): String {

        if (internetIsOk)
        {
            // The whole body is read into memory and decoded as Windows-1251, not UTF-8. A site
            // that cannot be reached or answers with an error is shown as no connection.
            try {
                requestResult =  URL(urlRequest).readBytes().toString(charset("Windows-1251"))
            } catch (e: IOException) {
                internetIsOk = false
            }
        }
        return requestResult
    }
    /**
     * Back on the UI thread, chooses what to draw from substrings of the request URL. The checks
     * are separate ifs, not else-ifs, so a URL matching two script names runs both builders, and a
     * URL that matches none only hides the message.
     */
    @Deprecated("Deprecated in Java")
    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        // The same TextView serves as loading text and error text; it is reset to the loading text
        // on success so the next request starts with the right message.
        val messageTextViewText = messageContainer.findViewById<TextView>(R.id.loading_message_text)

        // With no network, or when the fetch failed, the message stays visible, showing the
        // connection error text, and nothing is drawn.
        if (!internetIsOk)
        {
            messageTextViewText.text = contextThis.resources.getString(R.string.message_text_error_connection)
        }

        if (internetIsOk)
        {
            messageContainer.visibility = View.GONE
            messageTextViewText.text = contextThis.resources.getString(R.string.message_text)

            // pageName records which kind of page was drawn last; it is shared with code outside
            // this class. The main page is not cleared first, so each "show more" page adds below
            // the earlier ones.
            if (urlRequest.contains("main.php"))
            {
                pageName = "main_page"
                makeNewsPage(requestResult)

            }
            // Article pages are not drawn here: the whole fetched text is handed to a separate
            // activity.
            if (urlRequest.contains("/articles/"))
            {
                pageName = "articles_page"
                openArticle(contextThis, urlRequest, requestResult)

            }
            if (urlRequest.contains("calendar_day.php"))
            {
                pageName = "calendar_day_page"
                // Calendar, timetable, contact and clergy pages replace what was on screen, unlike
                // the main, gallery and questions pages, which append.
                pageContent.removeAllViews()
                calendarDay(requestResult)


            }
            if (urlRequest.contains("calendar_month.php"))
            {
                pageName = "calendar_month_page"
                pageContent.removeAllViews()
                calendarMonth(requestResult)


            }

            if (urlRequest.contains("timetable.php"))
            {
                pageName = "timetable_page"
                pageContent.removeAllViews()
                timeTable(requestResult)


            }

            if (urlRequest.contains("contact.php"))
            {
                pageName = "contact_page"
                pageContent.removeAllViews()
                contact(requestResult)


            }

            if (urlRequest.contains("duhovenstvo.php"))
            {
                pageName = "duhovenstvo_page"
                pageContent.removeAllViews()

                duhovenstvo(requestResult)


            }

            // Gallery pages append like the main page so "show more" can grow the list.
            if (urlRequest.contains("gallery.php"))
            {
                pageName = "gallery_page"
                gallery(requestResult)


            }

            // The gallery_view script name does not contain "gallery.php", so this branch and the
            // gallery branch do not both fire.
            if (urlRequest.contains("gallery_view.php"))
            {
                pageName = "gallery_view_page"
                galleryView(requestResult)


            }

            // Questions pages also append; a category change clears the container itself before
            // requesting.
            if (urlRequest.contains("questions.php"))
            {
                pageName = "questions_page"
                questionsView(requestResult)


            }
        }

    }
    /**
     * Builds the news page in two parts: message cards from the .message_item elements inside the
     * first .messages block, then one card per .article_preview_module, followed by a "show more"
     * button. Each card is a rounded LinearLayout holding a WebView that renders that element's
     * inner HTML.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun makeNewsPage(returned: String)
    {

        // A page without a .messages element, such as an error page, draws nothing.
        val returnedMessages = Jsoup.parse(returned).select(".messages").first()?.select(".message_item") ?: return

       // Inside this loop the local messageContainer is the card being built and hides the
       // loading-message field of the same name.
       for (message in returnedMessages)
       {
           val messageContainer = LinearLayout(contextThis)
           messageContainer.setBackgroundResource(R.drawable.round_corners)
           var messageContainerParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
           messageContainerParams.setMargins(20, 10, 20, 10)
           messageContainer.layoutParams = messageContainerParams



           val messageWebView = WebView(contextThis)

           var messageWebViewHTML: String = message.html()

           // Rewrites root-relative image sources to absolute ones, since the HTML is loaded with
           // no base URL; for example src="/img/a.jpg" becomes an address on the site host.
           messageWebViewHTML = messageWebViewHTML.replace("src=\"/", "src=\"https://church-site.example/")
           val pattern1 = "style=\"[^\"]*\""
           // Removes every double-quoted inline style, such as fixed widths, so content fits the
           // card; the image style added next uses single quotes and comes after this step, so it
           // survives.
           messageWebViewHTML = messageWebViewHTML.replace(pattern1.toRegex(), "")
           // Each image gets max-width:100% so wide pictures shrink to the WebView width instead
           // of forcing horizontal scrolling.
           messageWebViewHTML = messageWebViewHTML.replace("<img", "<img style = 'max-width:100%;' ")

           val messageWebViewParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
           messageWebView.layoutParams = messageWebViewParams
           messageWebView.isClickable = true
           messageWebView.isFocusable = true

           messageWebView.settings.javaScriptEnabled = true

           messageWebView.setBackgroundColor(contextThis.resources.getColor(R.color.article_preview_background))
           messageWebView.loadDataWithBaseURL(null, messageWebViewHTML, "text/html;encode=utf-8", "utf-8", null)


           messageContainer.addView(messageWebView)
           pageContent.addView(messageContainer)

       }

        // The page is parsed a second time for the previews; the loop runs zero times when there
        // are none, but the "show more" button is still added.
        val returnedParse = Jsoup.parse(returned).select(".article_preview_module")

        for (item in returnedParse)
        {

            val itemContainer = LinearLayout(contextThis)
            itemContainer.setBackgroundResource(R.drawable.round_corners)
            var itemContainerParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            itemContainerParams.setMargins(20, 10, 20, 10)
            itemContainer.layoutParams = itemContainerParams

            val itemWebView = WebView(contextThis)

            val itemWebViewHTML = item.html()

            val itemWebViewParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            itemWebView.layoutParams = itemWebViewParams
            itemWebView.isClickable = true
            itemWebView.isFocusable = true
            itemWebView.settings.javaScriptEnabled = true

            // Links clicked inside a preview are loaded through a new request instead of the WebView
            itemWebView.webViewClient = object : WebViewClient(){
                // Returning true stops the WebView from navigating itself; the clicked URL goes
                // through a new request, so it is drawn by whichever builder matches its script
                // name, for example an article link opens the article activity.
                public override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    val url = request?.url.toString()
                    SendRequest(url, pageContent, contextThis, messageContainer)
                    // Here messageContainer is the class field again, because the card variable of
                    // the first loop is out of scope.
                    return true
                }

                override fun onPageFinished(view: WebView, url: String) {

                }

            }

            itemWebView.setBackgroundColor(contextThis.resources.getColor(R.color.article_preview_background))
            itemWebView.loadDataWithBaseURL(null, itemWebViewHTML, "text/html;encode=utf-8", "utf-8", null)


            itemContainer.addView(itemWebView)
            pageContent.addView(itemContainer)

        }
        // Pressing the button hides it, advances the shared mainPage counter and fetches the next
        // page; because the main page appends, that page's own button ends up at the new bottom.
        // Example: with mainPage at 1, a press requests page=2.
        val addArticlePreviewsBtn = Button(contextThis)
        addArticlePreviewsBtn.text = contextThis.resources.getString(R.string.show_more_text)
        addArticlePreviewsBtn.setOnClickListener {
            it.visibility = View.GONE
           mainPage += 1
            val url = "https://church-site.example/android/main.php?page=" + mainPage
            SendRequest(url, pageContent, contextThis, messageContainer)
        }
        pageContent.addView(addArticlePreviewsBtn)
    }

    /**
     * Derives a folder name by stripping the site prefix up to /articles/ and the .php suffix, so
     * a URL ending in /articles/abc.php gives "abc". The folder, the fetched page text and the
     * full URL are passed to the Article activity as extras.
     */
    private fun openArticle(context: Context, url: String, pageText: String)
    {
        val folder = url.replace("https://church-site.example/articles/", "").replace(".php", "")
        val articleActivity = Intent(context, Article::class.java)
        articleActivity.putExtra("folder", folder)
        articleActivity.putExtra("pageText", pageText)
        articleActivity.putExtra("url", url)
        ContextCompat.startActivity(context, articleActivity, null)
    }

    /**
     * Draws each .calendar_day_body element as a row of navigation buttons followed by a date
     * block. Every field below is read from that element's first child with the given class, so
     * the page must include all of them.
     */
    private fun calendarDay(returned: String)
    {
        val returnedParse = Jsoup.parse(returned).select(".calendar_day_body")

        for (item in returnedParse)
        {
            val dateDay = item.select(".date").first().ownText()
            val dateDayOld = item.select(".date_old").first().ownText()
            val weekDay = item.select(".week_day").first().ownText()
            val holidayText = item.select(".holiday").first().ownText()
            val sedmitsaText = item.select(".sedmitsa").first().ownText()
            val saintsText = item.select(".saints").first().ownText()
            val netPostaText = item.select(".net_posta").first().ownText()
            val sploshnayaText = item.select(".sploshnaya").first().ownText()
            val postText = item.select(".post").first().ownText()
            val footText = item.select(".foot").first().ownText()
            val postAddText = item.select(".post_add").first().ownText()
            val previousText = item.select(".previous").first().ownText()
            val nextText = item.select(".next").first().ownText()




            val arrowsContainer = LinearLayout(contextThis)
            arrowsContainer.gravity = Gravity.CENTER
            var arrowsContainerParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            arrowsContainerParams.setMargins(10,10,10,10)
            arrowsContainer.orientation = LinearLayout.HORIZONTAL
            //////prev
            val prevBtn = Button(contextThis)
            prevBtn.text = contextThis.resources.getString(R.string.prev_btn_text)
            // The day buttons step the shared currentDateU by 86400 seconds, one day; for example
            // 1700000000 becomes 1699913600 for the previous day. They assume currentDateU already
            // matches the shown day, which the month grid's day buttons ensure before requesting.
            prevBtn.setOnClickListener{
                currentDateU = currentDateU - 86400
                val url = "https://church-site.example/android/calendar_day.php?date=" + currentDateU
                SendRequest(url, pageContent, contextThis, messageContainer)
            }


            val monthBtn = Button(contextThis)

            monthBtn.text = contextThis.resources.getString(R.string.month_text)
            // Converts currentDateU from seconds to milliseconds and formats its month and year in
            // the device's default time zone to request the month view that contains the current
            // day.
            monthBtn.setOnClickListener{
                val currentDateTemp = Date(currentDateU * 1000)
                val formatterYear = SimpleDateFormat("yyyy")
                val formatterMonth = SimpleDateFormat("MM")

                val month = formatterMonth.format(currentDateTemp)
                val year = formatterYear.format(currentDateTemp)
                val url = "https://church-site.example/android/calendar_month.php?month=" + month + "&year=" + year
                SendRequest(url, pageContent, contextThis, messageContainer)
            }
            //////next
            val nextBtn = Button(contextThis)

            nextBtn.text = contextThis.resources.getString(R.string.next_btn_text)
            nextBtn.setOnClickListener{
                currentDateU = currentDateU + 86400
                val url = "https://church-site.example/android/calendar_day.php?date=" + currentDateU
                SendRequest(url, pageContent, contextThis, messageContainer)

            }
            // The page marks the start or end of its range with "0" in .previous or .next; in that
            // case the matching arrow is left out, while the month button is always shown.
            if (previousText != "0")
            {
                arrowsContainer.addView(prevBtn)
            }
            arrowsContainer.addView(monthBtn)
            if (nextText != "0")
            {
                arrowsContainer.addView(nextBtn)
            }
            pageContent.addView(arrowsContainer, arrowsContainerParams)

            // Outer block for the day: the rounded date box on top, then the optional holiday,
            // week, saints and fasting lines centered beneath it.
            val dateContainer = LinearLayout(contextThis)
            var dateContainerParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            dateContainerParams.setMargins(10,10,10,10)
            dateContainer.setPadding(10,0,10,0)
            dateContainer.orientation = LinearLayout.VERTICAL
            dateContainer.gravity = Gravity.CENTER_HORIZONTAL

            val containerForDate = LinearLayout(contextThis)
            var containerForDateParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            containerForDateParams.setMargins(10,10,10,10)
            containerForDate.orientation = LinearLayout.VERTICAL
            containerForDate.gravity = Gravity.CENTER_HORIZONTAL
            containerForDate.setBackgroundResource(R.drawable.round_corners)

            val dateTextNew = TextView(contextThis)
            dateTextNew.text = dateDay
            dateTextNew.textSize = contextThis.resources.getDimension(R.dimen.calendar_date_font)
            var dateTextNewParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            dateTextNew.gravity = Gravity.CENTER_HORIZONTAL
            containerForDate.addView(dateTextNew, dateTextNewParams)

            val dateTextOld = TextView(contextThis)
            val string = contextThis.resources.getString(R.string.pattern_for_old_style)
            dateTextOld.text = String.format(string, dateDayOld)
            dateTextOld.textSize = contextThis.resources.getDimension(R.dimen.calendar_date_font)
            dateTextOld.gravity = Gravity.CENTER_HORIZONTAL

            containerForDate.addView(dateTextOld, containerForDateParams)



            val weekDayTextView = TextView(contextThis)
            weekDayTextView.textSize = contextThis.resources.getDimension(R.dimen.calendar_date_font)
            weekDayTextView.gravity = Gravity.CENTER_HORIZONTAL
            weekDayTextView.text = weekDay
            containerForDate.addView(weekDayTextView, containerForDateParams)

            dateContainer.addView(containerForDate)

            // Holiday and week lines are added only when the page gives text; the holiday is drawn
            // in red.
            if (holidayText != "")
            {
                val holidayTextView = TextView(contextThis)
                holidayTextView.text = holidayText
                holidayTextView.setTextColor(contextThis.resources.getColor(R.color.red, null))
                holidayTextView.textSize = contextThis.resources.getDimension(R.dimen.calendar_date_font)
                var holidayTextViewParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                holidayTextView.gravity = Gravity.CENTER_HORIZONTAL
                dateContainer.addView(holidayTextView, holidayTextViewParams)
            }

            if (sedmitsaText != "")
            {
                val sedmitsaTextView = TextView(contextThis)
                sedmitsaTextView.textSize = contextThis.resources.getDimension(R.dimen.calendar_date_font)
                var sedmitsaTextViewParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                sedmitsaTextView.gravity = Gravity.CENTER_HORIZONTAL
                sedmitsaTextView.text = sedmitsaText
                dateContainer.addView(sedmitsaTextView, sedmitsaTextViewParams)
            }
            // The blank_text views act as spacers around the saints text; the same variable is
            // reused for the second spacer.
            var blankTextView = TextView(contextThis)
            blankTextView.text = contextThis.resources.getString(R.string.blank_text)
            dateContainer.addView(blankTextView)

            if (saintsText != "")
            {
                val saintsTextView = TextView(contextThis)
                saintsTextView.text = saintsText
                saintsTextView.textSize = contextThis.resources.getDimension(R.dimen.calendar_description_font)
                dateContainer.addView(saintsTextView)
            }
            blankTextView = TextView(contextThis)
            blankTextView.text = contextThis.resources.getString(R.string.blank_text)
            dateContainer.addView(blankTextView)

            // net_posta and sploshnaya are flags; only the exact text "1" adds their fixed
            // resource strings.
            if (netPostaText == "1")
            {
                val netPostaTextView = TextView(contextThis)
                netPostaTextView.text = contextThis.resources.getString(R.string.net_posta_text)
                netPostaTextView.textSize = contextThis.resources.getDimension(R.dimen.calendar_description_font)
                var netPostaTextViewParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                netPostaTextView.gravity = Gravity.CENTER_HORIZONTAL
                dateContainer.addView(netPostaTextView, netPostaTextViewParams)
            }

            if (sploshnayaText == "1")
            {
                val sploshnayaTextView = TextView(contextThis)
                sploshnayaTextView.text = contextThis.resources.getString(R.string.sploshnaya_text)
                sploshnayaTextView.textSize = contextThis.resources.getDimension(R.dimen.calendar_description_font)
                var sploshnayaTextViewParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                sploshnayaTextView.gravity = Gravity.CENTER_HORIZONTAL
                dateContainer.addView(sploshnayaTextView, sploshnayaTextViewParams)
            }

            // The fasting text is skipped when the net_posta flag is "1".
            if (postText != "" && netPostaText != "1")
            {
                val postTextView = TextView(contextThis)
                // Joins the fasting text and the .foot text into two sentences; for example "A"
                // and "B" give "A. B.".
                var textTemp = postText + ". " + footText + "."
                postTextView.text = textTemp
                postTextView.textSize = contextThis.resources.getDimension(R.dimen.calendar_description_font)
                var postTextViewParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                postTextView.gravity = Gravity.CENTER_HORIZONTAL
                dateContainer.addView(postTextView, postTextViewParams)
            }

            if (postAddText != "")
            {
                val postAddTextView = TextView(contextThis)
                postAddTextView.text = postAddText
                postAddTextView.textSize = contextThis.resources.getDimension(R.dimen.calendar_description_font)
                var postAddTextViewParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                postAddTextView.gravity = Gravity.CENTER_HORIZONTAL
                dateContainer.addView(postAddTextView, postAddTextViewParams)
            }


            pageContent.addView(dateContainer, dateContainerParams)
        }

    }
    /**
     * Draws a month: a row with previous and next buttons around the month name, then a 7-column
     * grid inside a horizontal scroll view. Missing navigation values, first week day or month
     * name make it return before anything is added to the page.
     */
    private fun calendarMonth(returned: String)
    {
        val returnedParse = Jsoup.parse(returned).select(".calendar_body")

        // previous_month and next_month hold Unix times in seconds for a day in the neighbouring
        // months; first_week_day is a number, and the grid maths below treats 1 as Monday to match
        // weekNames.
        val previousMonth = returnedParse.select(".previous_month").first()?.ownText() ?: return
        val nextMonth = returnedParse.select(".next_month").first()?.ownText() ?: return
        val firstWeekDay = returnedParse.select(".first_week_day").first()?.ownText()?.toInt() ?: return


        // One .day element per day of the month, in order; daysArrayIndex walks them as buttons
        // are added.
        val daysArray: Elements = returnedParse.select(".day")
        var daysArrayIndex = 0

        val arrowsContainer = LinearLayout(contextThis)
        arrowsContainer.gravity = Gravity.CENTER
        var arrowsContainerParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        arrowsContainerParams.setMargins(10,10,10,10)
        arrowsContainer.orientation = LinearLayout.HORIZONTAL
        //////prev
        val prevBtn = Button(contextThis)
        prevBtn.text = contextThis.resources.getString(R.string.prev_btn_text)
        prevBtn.setOnClickListener{
            // Moving months sets currentDateU to the time the page gave, then requests that month
            // by its formatted MM and yyyy values.
            currentDateU = previousMonth.toLong()
            val currentDateTemp = Date(currentDateU * 1000)
            val formatterYear = SimpleDateFormat("yyyy")
            val formatterMonth = SimpleDateFormat("MM")

            val month = formatterMonth.format(currentDateTemp)
            val year = formatterYear.format(currentDateTemp)

            val url = "https://church-site.example/android/calendar_month.php?month=" + month + "&year=" + year
            SendRequest(url, pageContent, contextThis, messageContainer)


        }
        arrowsContainer.addView(prevBtn)

        // This return happens after the previous button is built but before arrowsContainer is
        // attached, so a page without .month_text draws nothing.
        val monthText = returnedParse.select(".month_text").first()?.ownText() ?: return
        val monthTextView =  TextView(contextThis)
        monthTextView.text = monthText
        monthTextView.textSize = contextThis.resources.getDimension(R.dimen.calendar_date_font)
        arrowsContainer.addView(monthTextView)

        //////next
        val nextBtn = Button(contextThis)
        nextBtn.text = contextThis.resources.getString(R.string.next_btn_text)
        nextBtn.setOnClickListener{
            currentDateU = nextMonth.toLong()
            val currentDateTemp = Date(currentDateU * 1000)
            val formatterYear = SimpleDateFormat("yyyy")
            val formatterMonth = SimpleDateFormat("MM")

            val month = formatterMonth.format(currentDateTemp)
            val year = formatterYear.format(currentDateTemp)

            val url = "https://church-site.example/android/calendar_month.php?month=" + month + "&year=" + year
            SendRequest(url, pageContent, contextThis, messageContainer)
        }
        arrowsContainer.addView(nextBtn)
        pageContent.addView(arrowsContainer, arrowsContainerParams)

        // Seven columns and rows fit one header row plus six weeks; GridLayout places children in
        // order, so position comes only from how many views were added before.
        val monthGridLayout = GridLayout(contextThis)
        monthGridLayout.columnCount = 7
        monthGridLayout.rowCount = 7
        val weekNames = arrayOf("Пн", "Вт", "Ср", "Чт", "Пт", "Сб", "Вс")
        // First row holds week day names, then empty cells before the first day, then the day buttons
        for (i in 1..49)
        {
            if (i in 1..7)
            {
                val tempTextView = TextView(contextThis)
                var tempTextViewParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                tempTextView.text = weekNames[i - 1]
                tempTextView.layoutParams = tempTextViewParams
                tempTextView.gravity = Gravity.CENTER
                tempTextView.textSize = contextThis.resources.getDimension(R.dimen.calendar_description_font)

                monthGridLayout.addView(tempTextView)

            }
            if (i > 7)
            {
                // Adds firstWeekDay - 1 empty cells. Example: firstWeekDay 3 adds blanks at i 8
                // and 9; at i 10 neither branch adds a view, so that index creates no cell, and
                // day 1 lands as the third cell of the week row, under Wednesday.
                if (i < firstWeekDay + 8 - 1)
                {
                    val tempTextView =  TextView(contextThis)
                    monthGridLayout.addView(tempTextView)
                }


                // Day buttons are added for i from firstWeekDay + 8 up to firstWeekDay + 7 + the
                // number of days, one per .day element; with firstWeekDay 3 and 31 days that is i
                // 11 to 41. The loop ends at 49, which limits how many days fit.
                if (i > firstWeekDay + 8 - 1 && i < firstWeekDay + 8 + daysArray.size)
                {
                    val dayBtn = Button(contextThis)
                    var dayBtnParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

                    // Each day element supplies its visible number, its date as a Unix time in
                    // .date_string, and a holiday flag that turns the text red when it is "1".
                    dayBtn.text = daysArray.get(daysArrayIndex).select(".date").first().ownText()
                    dayBtn.layoutParams = dayBtnParams
                    val dateToday = daysArray.get(daysArrayIndex).select(".date_string").first().ownText()
                    if (daysArray.get(daysArrayIndex).select(".holiday_color").first().ownText() == "1")
                    {
                        dayBtn.setTextColor(contextThis.resources.getColor(R.color.red, null))
                    }
                    dayBtn.setOnClickListener{

                        // Stores the tapped day in currentDateU so the day page's arrows and month
                        // button start from it, then requests that day.
                        currentDateU = dateToday.toLong()
                        val url = "https://church-site.example/android/calendar_day.php?date=" + dateToday
                        SendRequest(url, pageContent, contextThis, messageContainer)
                        Log.d("radost__", dateToday)
                    }
                    monthGridLayout.addView(dayBtn)
                    daysArrayIndex++
                }

            }

        }
        // The horizontal scroll view lets the seven-column grid scroll sideways when it is wider
        // than the screen.
        val scrollContainer = HorizontalScrollView(contextThis)
        scrollContainer.addView(monthGridLayout)
        pageContent.addView(scrollContainer)

    }
    @SuppressLint("SetJavaScriptEnabled")
    private fun timeTable(returned: String)
    {
        // A page without a .timetable_body element draws nothing. This WebView does not enable
        // JavaScript, unlike contact and duhovenstvo.
        val returnedParse = Jsoup.parse(returned).select(".timetable_body").first()?.html() ?: return
        val timetableWebView = WebView(contextThis)
        timetableWebView.setBackgroundColor(contextThis.resources.getColor(R.color.background_light_brown))
        timetableWebView.loadDataWithBaseURL(null, returnedParse, "text/html; charset=utf-8", "utf8", null)

        pageContent.addView(timetableWebView)
    }
    /**
     * Shows the inner HTML of the first .contact_body element in a WebView with JavaScript
     * enabled; a page without that element draws nothing.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun contact(returned: String)
    {
        val returnedParse = Jsoup.parse(returned).select(".contact_body").first()?.html() ?: return
        val contactWebView = WebView(contextThis)

        contactWebView.settings.javaScriptEnabled = true

        contactWebView.setBackgroundColor(contextThis.resources.getColor(R.color.background_light_brown))
        contactWebView.loadDataWithBaseURL(null, returnedParse, "text/html; charset=utf-8", "utf8", null)

        pageContent.addView(contactWebView)
    }

    /**
     * Same as contact but for the first .duhovenstvo_body element, also with JavaScript enabled.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun duhovenstvo(returned: String)
    {
        val returnedParse = Jsoup.parse(returned).select(".duhovenstvo_body").first()?.html() ?: return
        val duhovenstvoWebView = WebView(contextThis)

        duhovenstvoWebView.settings.javaScriptEnabled = true
        duhovenstvoWebView.setBackgroundColor(contextThis.resources.getColor(R.color.background_light_brown))
        duhovenstvoWebView.loadDataWithBaseURL(null, returnedParse, "text/html; charset=utf-8", "utf8", null)

        pageContent.addView(duhovenstvoWebView)
    }

    /**
     * Builds one card per .gallery_item, like the news previews but without JavaScript, then a
     * "show more" button driven by the shared galleryPage counter.
     */
    private fun gallery(returned: String)
    {
        val returnedParse = Jsoup.parse(returned).select(".gallery_item")

        for (item in returnedParse)
        {
            val itemContainer = LinearLayout(contextThis)
            itemContainer.setBackgroundResource(R.drawable.round_corners)
            var itemContainerParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            itemContainerParams.setMargins(20, 10, 20, 10)
            itemContainer.layoutParams = itemContainerParams

            val itemWebView = WebView(contextThis)

            val itemWebViewHTML = item.html()
            val itemWebViewParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            itemWebView.layoutParams = itemWebViewParams
            itemWebView.isClickable = true
            itemWebView.isFocusable = true


            // Links inside a gallery card go through a new request; a gallery_view URL then opens
            // the GalleryView activity.
            itemWebView.webViewClient = object : WebViewClient(){
                public override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    val url = request?.url.toString()
                    SendRequest(url, pageContent, contextThis, messageContainer)
                    return true
                }

                override fun onPageFinished(view: WebView, url: String) {

                }

            }

            itemWebView.setBackgroundColor(contextThis.resources.getColor(R.color.article_preview_background))
            itemWebView.loadDataWithBaseURL(null, itemWebViewHTML, "text/html;encode=utf-8", "utf-8", null)


            itemContainer.addView(itemWebView)
            pageContent.addView(itemContainer)

        }
        // Hides itself, increments galleryPage and requests the next page, which is appended below
        // together with its own button.
        val moreGallerysBtn = Button(contextThis)
        moreGallerysBtn.text = contextThis.resources.getString(R.string.show_more_text)
        moreGallerysBtn.setOnClickListener{
            it.visibility = View.GONE
            galleryPage += 1
            val url = "https://church-site.example/android/gallery.php?page=" + galleryPage
            SendRequest(url, pageContent, contextThis, messageContainer)

        }
        pageContent.addView(moreGallerysBtn)
    }
    /**
     * Passes the whole fetched page to the GalleryView activity as the pageText extra, with no
     * parsing here.
     */
    private fun galleryView(returned: String)
    {
        val galleryViewActivity = Intent(contextThis, GalleryView::class.java)
        galleryViewActivity.putExtra("pageText", returned)
        ContextCompat.startActivity(contextThis, galleryViewActivity, null)
    }

    /**
     * Renders the questions page: on page 1 a category spinner first, then the whole fetched HTML
     * in a WebView, then a "show more" button.
     */
    private fun questionsView(returned: String)
    {

        // The category's index in this array is the value sent as category_get, so order matters;
        // questionCategory must lie between 0 and 10 for the lookup below.
        val questionCategoryName = arrayOf("Без категории", "Таинство Крещения", "Таинство Венчания", "Исповедь и причастие", "Семья и брак", "Духовная жизнь", "Пост", "Отношение к усопшим", "Благочестие", "Суеверия и предрассудки", "Общие вопросы")
        // The spinner is only built for the first page, so appended later pages do not add another
        // one.
        if (questionPage == 1)
        {



            val categorySpinner = Spinner(contextThis)
            var categorySpinnerParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            categorySpinner.layoutParams = categorySpinnerParams
            val adapter = ArrayAdapter(contextThis, android.R.layout.simple_spinner_item, questionCategoryName)
            categorySpinner.adapter = adapter
            categorySpinner.setSelection(adapter.getPosition(questionCategoryName[questionCategory]))
            val containerForSpinner = LinearLayout(contextThis)
            var containerForSpinnerParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            containerForSpinnerParams.setMargins(5, 5, 5, 5)
            containerForSpinner.layoutParams = containerForSpinnerParams
            containerForSpinner.addView(categorySpinner)

            pageContent.addView(containerForSpinner)

            categorySpinner.onItemSelectedListener = object: AdapterView.OnItemSelectedListener{
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Only a real change of category reloads; when the spinner reports the
                    // position that is already current, such as the initial selection, nothing is
                    // requested. A change resets paging to page 1, clears the page and fetches the
                    // new category, which rebuilds the spinner.
                    if (questionCategory != position)
                    {
                        questionPage = 1
                        questionCategory = position
                        pageContent.removeAllViews()
                        val url = "https://church-site.example/android/questions.php?page=" + questionPage + "&category_get=" + questionCategory
                        SendRequest(url, pageContent, contextThis, messageContainer)
                    }

                }

            }


        }


        // Unlike the other builders, the full response is loaded without extracting an element.
        val questionBlockWebView = WebView(contextThis)
        questionBlockWebView.loadDataWithBaseURL(null, returned, "text/html;encode=utf-8", "utf-8", null)
        questionBlockWebView.setBackgroundColor(contextThis.resources.getColor(R.color.background_light_brown))

        pageContent.addView(questionBlockWebView)


        val moreQuestionsBtn = Button(contextThis)
        moreQuestionsBtn.text = contextThis.resources.getString(R.string.show_more_text)
        // Hides itself, advances questionPage and requests the next page of the same category; no
        // spinner is added because questionPage is no longer 1.
        moreQuestionsBtn.setOnClickListener{
            it.visibility = View.GONE
            questionPage += 1

            val url = "https://church-site.example/android/questions.php?page=" + questionPage + "&category_get=" + questionCategory
            SendRequest(url, pageContent, contextThis, messageContainer)

        }
        pageContent.addView(moreQuestionsBtn)




    }


}
