/*
 * Tests the calendar page of Main: a day view with < and > stepping one day, and a month grid
 * opened with Месяц. A test picks a day by setting the global currentDateU to noon of a nearby day
 * in Minsk. It then presses an arrow, so the page is drawn again for the day before or after.
 * Dates are checked as Russian day, genitive month and year text, and feasts and Sundays are
 * checked by their red text colour.
 */
package com.example.radostbrest

import android.widget.Button
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CalendarTest {
    /**
     * currentDateU counts seconds, and this zone turns those seconds into the local date that the
     * page should show.
     */
    private val zone = ZoneId.of("Europe/Minsk")
    /**
     * 0xFFC00000 is beyond Int's range, so Kotlin reads it as a Long; toInt gives the negative
     * ARGB value that currentTextColor returns.
     */
    private val red = 0xFFC00000.toInt()

    /**
     * Noon keeps the same calendar date even if the app reads the time a few hours off in another
     * zone.
     */
    private fun noon(day: LocalDate) = day.atTime(LocalTime.NOON).atZone(zone).toEpochSecond()

    private fun texts(main: Main) = shown(main.findViewById(R.id.main_screen))

    private fun openCalendar(): Main {
        val main = launchApp()
        main.findViewById<TextView>(R.id.calendar_page_link).performClick()
        // The Месяц button appears only once a day page is drawn.
        waitUntil("the day page") { texts(main).contains("Месяц") }
        return main
    }

    @Test
    fun calendarShowsTodayAndStepsOneDay() {
        val main = openCalendar()
        assertEquals("Календарь", main.findViewById<TextView>(R.id.page_name_text).text.toString())
        val today = Instant.ofEpochSecond(currentDateU).atZone(zone).toLocalDate()
        val months = listOf("января", "февраля", "марта", "апреля", "мая", "июня", "июля", "августа", "сентября",
            "октября", "ноября", "декабря")
        fun date(day: LocalDate) = "${day.dayOfMonth} ${months[day.monthValue - 1]} ${day.year} г."
        assertTrue(texts(main).contains(date(today)))
        // The old-style (Julian) date is 13 days behind in these centuries.
        assertTrue(texts(main).contains("по старому стилю: " + date(today.minusDays(13))))
        press(main, "<")
        assertTrue(texts(main).contains(date(today.minusDays(1))))
        press(main, ">")
        press(main, ">")
        assertTrue(texts(main).contains(date(today.plusDays(1))))
    }

    @Test
    fun feastAndFastLinesComeFromTheTable() {
        val main = openCalendar()
        // Setting the day after the one wanted and pressing < makes the page draw 7 January 2027.
        currentDateU = noon(LocalDate.of(2027, 1, 8))
        press(main, "<")
        val christmas = texts(main)
        assertTrue(christmas.containsAll(listOf("7 января 2027 г.", "по старому стилю: 25 декабря 2026 г.", "Четверг",
            "Рождество Христово", "Святки", "Поста нет")))
        val feast = find(main.findViewById(R.id.main_screen), TextView::class.java, "Рождество Христово")!!
        assertEquals(red, feast.currentTextColor)

        // With > this shows 19 December 2026, a Saturday, since 1 January 2027 is a Friday.
        currentDateU = noon(LocalDate.of(2026, 12, 18))
        press(main, ">")
        assertTrue(texts(main).containsAll(listOf("Суббота", "Святителя Николая, архиепископа Мир Ликийских, чудотворца",
            "Рождественский пост. Пища без мяса.")))

        // With < this shows 20 January 2027, which is a Wednesday, so the weekly fast line is
        // expected.
        currentDateU = noon(LocalDate.of(2027, 1, 21))
        press(main, "<")
        assertTrue(texts(main).containsAll(listOf("Среда", "Постный день (среда). Пища без мяса.")))
    }

    @Test
    fun monthGridMovesByMonthAndOpensADay() {
        val main = openCalendar()
        currentDateU = noon(LocalDate.of(2027, 1, 2))
        press(main, "<")
        press(main, "Месяц")
        // The grid sits inside a HorizontalScrollView, which is the second child of main_screen.
        fun grid() = (main.findViewById<LinearLayout>(R.id.main_screen).getChildAt(1) as android.widget.HorizontalScrollView)
            .getChildAt(0) as GridLayout
        assertTrue(texts(main).contains("Январь 2027"))
        val header = (0 until 7).map { (grid().getChildAt(it) as TextView).text.toString() }
        assertEquals(listOf("Пн", "Вт", "Ср", "Чт", "Пт", "Сб", "Вс"), header)
        // 1 January 2027 is a Friday: four blanks, then day 1 in the fifth column.
        assertEquals("", (grid().getChildAt(7 + 3) as TextView).text.toString())
        val first = grid().getChildAt(7 + 4) as Button
        assertEquals("1", first.text.toString())
        // 7 weekday headers, then 4 blanks, then 31 day buttons, gives 42 children.
        assertEquals(7 + 4 + 31, grid().childCount)
        fun day(n: Int) = find(grid(), Button::class.java, n.toString())!!
        // 7 January is Christmas and 3 January is a Sunday; 5 January, a Tuesday, is drawn in
        // another colour.
        assertEquals(red, day(7).currentTextColor)
        assertEquals(red, day(3).currentTextColor)
        assertTrue(day(5).currentTextColor != red)

        press(main, "<")
        assertTrue(texts(main).contains("Декабрь 2026"))
        press(main, ">")
        press(main, ">")
        assertTrue(texts(main).contains("Февраль 2027"))
        // February 2027 begins on a Monday, so day 1 is the first cell after the header.
        assertEquals("1", (grid().getChildAt(7) as Button).text.toString())

        // Clicking a day button opens that day's page.
        day(15).performClick()
        waitForPage(main)
        assertTrue(texts(main).containsAll(listOf("15 февраля 2027 г.", "Сретение Господне")))
    }

    @Test
    fun lastServedDayHasNoNextArrow() {
        val main = openCalendar()
        // Stepping from 30 December 2099 reaches 31 December 2099, for which the page draws no >
        // button.
        currentDateU = noon(LocalDate.of(2099, 12, 30))
        press(main, ">")
        assertTrue(texts(main).contains("31 декабря 2099 г."))
        val screen = main.findViewById<LinearLayout>(R.id.main_screen)
        assertNull(find(screen, Button::class.java, ">"))
        assertTrue(find(screen, Button::class.java, "<") != null)
    }
}
