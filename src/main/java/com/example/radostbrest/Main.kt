/*
 * An Android activity that serves as a one-screen shell: a slide-in menu switches between content
 * pages, and each page is fetched from a server URL into one shared container by SendRequest.
 * Top-level variables hold navigation state shared across the program: the last menu item, page
 * numbers, the question category and the calendar timestamp. A menu click sets menuClick, calls
 * preparePage to show or hide the question button, clears the container, toggles the menu, then
 * calls a show method that sets the title and builds the request URL. Back press reloads news
 * unless pageName equals "main_page", in which case it asks whether to close the app.
 */
package com.example.radostbrest

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

// Переменные для отображения нужной страницы
var questionCategory = 0
/**
 * Page number placed in the news URL; the news menu item resets it to 1, but back press reloads
 * news with whatever value it holds.
 */
var mainPage = 1;
/**
 * Unix time in whole seconds, since integer division drops the milliseconds; for example 5250 ms
 * gives 5. It becomes the calendar date parameter and is refreshed on each calendar menu click.
 */
var currentDateU = (System.currentTimeMillis() / 1000)
/**
 * Only read in this activity, in onBackPressed; any other value takes the back-to-news branch.
 */
var pageName = ""
/**
 * Tag of the last chosen menu item; preparePage only tests it for "questions".
 */
var menuClick = ""
/**
 * Together with questionCategory, this forms the query of the questions URL; the questions menu
 * item resets it to 1 and the category to 0.
 */
var questionPage = 1;
/**
 * showGallery overwrites this with 1 before building its URL, so opening the gallery always
 * requests the first page.
 */
var galleryPage = 1;

/**
 * All page content is swapped inside the single main_screen container rather than opening new
 * activities; only adding a question starts another activity.
 */
class Main : AppCompatActivity() {

    // Переход при нажатии кнопки назад
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // The exit dialog is shown only when pageName is "main_page"; every other state falls back
        // to the news page instead of leaving.
        if (pageName == "main_page") {
            // Диалоговое окно
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Завершение работы")
            builder.setMessage("Закрыть приложение?")
            // Устанавливаем значения диалогового окна
            builder.setPositiveButton("Да") { dialog, which ->
                finish()
            }
            // An empty handler is enough, because clicking a dialog button dismisses the dialog
            // and nothing else needs to happen.
            builder.setNegativeButton("Нет") { dialog, which ->
            }
            builder.show()
        } else {
            // showMainPage does not clear the container itself, so old views are removed here
            // first; the question button is hidden because news has no add-question action.
            val mainScreen = findViewById<LinearLayout>(R.id.main_screen)
            mainScreen.removeAllViews()
            val questionBtnBlock = findViewById<LinearLayout>(R.id.add_question_btn_container)
            questionBtnBlock.visibility = View.GONE
            showMainPage(View(this))
        }
    }

    // Создание экрана
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById call below, or those lookups find
        // nothing.
        setContentView(R.layout.activity_main)
        supportActionBar?.hide()

        // Получение основного блока с содержимым страницы и кнопки открытия/закрытия основного меню
        val mainPageContainer = findViewById<LinearLayout>(R.id.main_screen)
        // This button only toggles the menu; which way it moves depends on the menuOpened flag.
        val diamondOpenCloesMenu = findViewById<ImageButton>(R.id.open_close_menu_btn)
        diamondOpenCloesMenu.setOnClickListener {
            openCloseMenu(View(this))
        }

        // Кнопка добавления вопроса
        val addQuestionBtn = findViewById<Button>(R.id.add_question_btn)
        addQuestionBtn.setOnClickListener {
            // AddQuestion is started on top of this activity, so Main stays in the back stack
            // beneath it.
            val addQuestion = Intent(this, AddQuestion::class.java)
            startActivity(addQuestion)
        }

        // Действия при нажатии на пункт меню "Новости"
        val mainPageLink = findViewById<TextView>(R.id.main_page_link)
        val mainPageValue = TypedValue()
        // Passing true resolves the theme attribute to a concrete resource id, which is then used
        // as the link's pressed-state background; every menu link below repeats this pattern.
        this.theme.resolveAttribute(androidx.appcompat.R.attr.selectableItemBackground, mainPageValue, true)
        mainPageLink.background = ContextCompat.getDrawable(mainPageLink.context, mainPageValue.resourceId)
        mainPageLink.setOnClickListener {
            // Clicking the news item always returns to its first page.
            mainPage = 1
            menuClick = "main_page"
            // preparePage reads menuClick, so the tag must be assigned before this call.
            preparePage(View(this))
            mainPageContainer.removeAllViews()
            mainPageContainer.invalidate()
            openCloseMenu(View(this))
            showMainPage(View(this))
        }

        // Действия при нажатии на пункт меню "Календарь"
        val calendarPageLink = findViewById<TextView>(R.id.calendar_page_link)
        val calendarPageValue = TypedValue()
        this.theme.resolveAttribute(androidx.appcompat.R.attr.selectableItemBackground, calendarPageValue, true)
        calendarPageLink.background = ContextCompat.getDrawable(calendarPageLink.context, calendarPageValue.resourceId)
        calendarPageLink.setOnClickListener {
            menuClick = "calendar"
            preparePage(View(this))
            mainPageContainer.removeAllViews()
            mainPageContainer.invalidate()
            openCloseMenu(View(this))
            // The timestamp is refreshed here, so the calendar opens on the current moment rather
            // than a date left from an earlier visit.
            currentDateU = System.currentTimeMillis() / 1000
            showCalendarDay(View(this))
        }

        // Действия при нажатии на пункт меню "Расписание"
        val timetablePageLink = findViewById<TextView>(R.id.timetable_page_link)
        val timetablePageValue = TypedValue()
        this.theme.resolveAttribute(androidx.appcompat.R.attr.selectableItemBackground, timetablePageValue, true)
        timetablePageLink.background =
            ContextCompat.getDrawable(timetablePageLink.context, timetablePageValue.resourceId)
        timetablePageLink.setOnClickListener {
            menuClick = "timetable"
            preparePage(View(this))
            mainPageContainer.removeAllViews()
            mainPageContainer.invalidate()
            openCloseMenu(View(this))
            showTimetable(View(this))
        }

        // Действия при нажатии на пункт меню "Вопрос-ответ"
        val questionsPageLink = findViewById<TextView>(R.id.questions_page_link)
        val questionsPageValue = TypedValue()
        this.theme.resolveAttribute(androidx.appcompat.R.attr.selectableItemBackground, questionsPageValue, true)
        questionsPageLink.background =
            ContextCompat.getDrawable(questionsPageLink.context, questionsPageValue.resourceId)
        questionsPageLink.setOnClickListener {
            menuClick = "questions"
            preparePage(View(this))
            mainPageContainer.removeAllViews()
            mainPageContainer.invalidate()
            // Paging and category are reset before showQuestions reads them to build its URL, so
            // each visit starts unfiltered on page 1.
            questionPage = 1
            questionCategory = 0
            openCloseMenu(View(this))
            showQuestions(View(this))
        }

        // Действия при нажатии на пункт меню "Контакты"
        val contactPageLink = findViewById<TextView>(R.id.contact_page_link)
        val contactPageValue = TypedValue()
        this.theme.resolveAttribute(androidx.appcompat.R.attr.selectableItemBackground, contactPageValue, true)
        contactPageLink.background = ContextCompat.getDrawable(contactPageLink.context, contactPageValue.resourceId)
        contactPageLink.setOnClickListener {
            menuClick = "contact"
            preparePage(View(this))
            mainPageContainer.removeAllViews()
            mainPageContainer.invalidate()
            openCloseMenu(View(this))
            showContact(View(this))
        }

        // Действия при нажатии на пункт меню "Духовенство"
        val duhovenstvoPageLink = findViewById<TextView>(R.id.duhovenstvo_page_link)
        val duhovenstvoPageValue = TypedValue()
        this.theme.resolveAttribute(androidx.appcompat.R.attr.selectableItemBackground, duhovenstvoPageValue, true)
        duhovenstvoPageLink.background =
            ContextCompat.getDrawable(duhovenstvoPageLink.context, duhovenstvoPageValue.resourceId)
        duhovenstvoPageLink.setOnClickListener {
            menuClick = "duhovenstvo"
            preparePage(View(this))
            mainPageContainer.removeAllViews()
            mainPageContainer.invalidate()
            openCloseMenu(View(this))
            showDuhovenstvo(View(this))
        }

        // Действия при нажатии на пункт меню "Фотогалерея"
        val galleryPageLink = findViewById<TextView>(R.id.gallery_page_link)
        val galleryPageValue = TypedValue()
        this.theme.resolveAttribute(androidx.appcompat.R.attr.selectableItemBackground, galleryPageValue, true)
        galleryPageLink.background = ContextCompat.getDrawable(galleryPageLink.context, galleryPageValue.resourceId)
        galleryPageLink.setOnClickListener {
            menuClick = "gallery"
            preparePage(View(this))
            mainPageContainer.removeAllViews()
            mainPageContainer.invalidate()
            openCloseMenu(View(this))
            showGallery(View(this))
        }

        // Действия при нажатии на завершение работы в меню
        val exit = findViewById<TextView>(R.id.close_app_link)
        val exitValue = TypedValue()
        this.theme.resolveAttribute(androidx.appcompat.R.attr.selectableItemBackground, exitValue, true)
        exit.background = ContextCompat.getDrawable(exit.context, exitValue.resourceId)
        // This uses the same confirmation dialog as back press on the news page; only "Да" calls
        // finish().
        exit.setOnClickListener {
            // Диалоговое окно
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Завершение работы")
            builder.setMessage("Закрыть приложение?")
            // Устанавливаем значения диалогового окна
            builder.setPositiveButton("Да") { d, w ->
                finish()
            }
            builder.setNegativeButton("Нет") { d, w ->
            }
            builder.show()
        }

        // Закрытие полного меню
        val closeFloatMenu = findViewById<TextView>(R.id.close_float_menu)
        val closeFloatMenuValue = TypedValue()
        this.theme.resolveAttribute(androidx.appcompat.R.attr.selectableItemBackground, closeFloatMenuValue, true)
        closeFloatMenu.background = ContextCompat.getDrawable(closeFloatMenu.context, closeFloatMenuValue.resourceId)
        // This also calls the toggle, so it closes the menu only while menuOpened is true.
        closeFloatMenu.setOnClickListener {
            openCloseMenu(View(this))
        }

        // Открытие главной страницы
        showMainPage(View(this))
    }

    // Событие показывает кнопку "Задать вопрос" только на странице вопросов
    private fun preparePage (e: View) {
        // Only the questions page shows the add-question block; every other tag, including the
        // empty initial value, hides it.
        val addQuestionBlock = findViewById<LinearLayout>(R.id.add_question_btn_container)
        if (menuClick == "questions") {
            addQuestionBlock.visibility = View.VISIBLE
        } else {
            addQuestionBlock.visibility = View.GONE
        }
    }

    // Событие показывает главную страницу
    private fun showMainPage(e: View) {
        val mainPageName = findViewById<TextView>(R.id.page_name_text)
        val mainPageContainer = findViewById<LinearLayout>(R.id.main_screen)
        // For example, mainPage = 3 gives the query "?page=3".
        val urlPage = "https://church.example/android/main.php?page=$mainPage"
        mainPageName.text = "Новости"
        val loadingMessage = findViewById<LinearLayout>(R.id.loading_message)
        // The URL, the target container, this activity and the loading view are all passed on;
        // fetching and rendering the response are handled inside SendRequest.
        SendRequest(urlPage, mainPageContainer, this, loadingMessage)
    }

    // Открытие страницы c текущим днем в календаре
    private fun showCalendarDay (e: View) {
        val showCalendarDay = findViewById<TextView>(R.id.page_name_text)
        showCalendarDay.text = "Календарь"
        val pageContainer = findViewById<LinearLayout>(R.id.main_screen)
        pageContainer.removeAllViews()
        // The seconds value is placed into the URL unchanged, for example date=5.
        val currentDate = currentDateU
        val urlPageCalendar = "https://church.example/android/calendar_day.php?date=$currentDate"
        val loadingMessage = findViewById<LinearLayout>(R.id.loading_message)
        SendRequest(urlPageCalendar, pageContainer, this, loadingMessage)
    }

    // Открытие страницы с расписанием 
    private fun showTimetable (e: View) {
        val showTimetable = findViewById<TextView>(R.id.page_name_text)
        showTimetable.text = "Расписание"
        val pageContainer = findViewById<LinearLayout>(R.id.main_screen)
        pageContainer.removeAllViews()
        val urlPageTimetable = "https://church.example/android/timetable.php"
        val loadingMessage = findViewById<LinearLayout>(R.id.loading_message)
        SendRequest(urlPageTimetable, pageContainer, this, loadingMessage)
    }

    // Открытие страницы с вопросами-ответами
    private fun showQuestions (e: View) {
        val showQuestions = findViewById<TextView>(R.id.page_name_text)
        showQuestions.text = "Вопрос-ответ"
        val pageContainer = findViewById<LinearLayout>(R.id.main_screen)
        pageContainer.removeAllViews()
        // With questionPage = 2 and questionCategory = 0, the query becomes
        // "?page=2&category_get=0".
        val urlPageQuestions = "https://church.example/android/questions.php?page=$questionPage&category_get=${questionCategory}"
        val loadingMessage = findViewById<LinearLayout>(R.id.loading_message)
        SendRequest(urlPageQuestions, pageContainer, this, loadingMessage)
    }

    // Открытие страницы с контактами
    private fun showContact (e: View) {
        val showContact = findViewById<TextView>(R.id.page_name_text)
        showContact.text = "Контакты"
        val pageContainer = findViewById<LinearLayout>(R.id.main_screen)
        pageContainer.removeAllViews()
        val urlPageContact = "https://church.example/android/contact.php"
        val loadingMessage = findViewById<LinearLayout>(R.id.loading_message)
        SendRequest(urlPageContact, pageContainer, this, loadingMessage)
    }

    // Открытие страницы с духовенством
    private fun showDuhovenstvo (e: View) {
        val showDuhovenstvo = findViewById<TextView>(R.id.page_name_text)
        showDuhovenstvo.text = "Духовенство"
        val pageContainer = findViewById<LinearLayout>(R.id.main_screen)
        pageContainer.removeAllViews()
        val urlPageDuhovenstvo = "https://church.example/android/duhovenstvo.php"
        val loadingMessage = findViewById<LinearLayout>(R.id.loading_message)
        SendRequest(urlPageDuhovenstvo, pageContainer, this, loadingMessage)
    }

    // Открытие страницы с фотографиями
    private fun showGallery (e: View) {
        val showGallery = findViewById<TextView>(R.id.page_name_text)
        showGallery.text = "Фотогалерея"
        val pageContainer = findViewById<LinearLayout>(R.id.main_screen)
        pageContainer.removeAllViews()
        // Because of this reset, the gallery always opens on page 1 whatever value galleryPage
        // held before.
        galleryPage = 1
        val urlPageGallery = "https://church.example/android/gallery.php?page=$galleryPage"
        val loadingMessage = findViewById<LinearLayout>(R.id.loading_message)
        SendRequest(urlPageGallery, pageContainer, this, loadingMessage)
    }

    // Открытие и закрытие меню
    private var menuOpened = false
    private fun openCloseMenu(e: View){

        val menuBlock = findViewById<LinearLayout>(R.id.menu_container);

        // When closing, the block stays visible until the disappear animation ends, and only then
        // is set to GONE, so the animation can be seen.
        if(menuOpened){
            // Закрытие
            val menuDesappear = AnimationUtils.loadAnimation(this, R.anim.menu_desappear);
            menuBlock.startAnimation(menuDesappear);
            menuDesappear.setAnimationListener(object : Animation.AnimationListener{
                override fun onAnimationStart(animation: Animation?) {}
                override fun onAnimationRepeat(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) {
                    menuBlock.visibility = View.GONE;
                }
            })
            // The flag flips at once rather than when the animation ends, so a second tap during
            // the close animation takes the opening branch.
            menuOpened = false;
        }else{
            // Открытие
            menuBlock.visibility = View.VISIBLE;
            val menuAppear = AnimationUtils.loadAnimation(this, R.anim.menu_appear);
            menuBlock.startAnimation(menuAppear);
            menuOpened = true;
        }
    }
}
