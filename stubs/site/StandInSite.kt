// Stand-in of the parish web site, which is not reachable here: an HTTPS server on this machine (127.0.0.1:443)
// answering the pages the app asks for, in the shapes its parsing code reads, from the small data set in
// stubs/site/data. The site's three names are pointed at this machine by target/hosts (-Djdk.net.hosts.file), and
// its certificate (target/site.p12) is made by build/android.sh. Pages are sent in Windows-1251, as the app reads them.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.YearMonth
import java.time.ZoneId
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object StandInSite {
    private const val NEWS_PAGE = 2
    private const val QUESTIONS_PAGE = 3
    private const val GALLERY_PAGE = 2
    /** The parish's own time zone: a day asked in Unix seconds is the day of that moment in Brest. */
    val ZONE: ZoneId = ZoneId.of("Europe/Minsk")
    private val data = File("stubs/site/data")
    private val months = arrayOf("января", "февраля", "марта", "апреля", "мая", "июня", "июля", "августа",
        "сентября", "октября", "ноября", "декабря")
    private val monthNames = arrayOf("Январь", "Февраль", "Март", "Апрель", "Май", "Июнь", "Июль", "Август",
        "Сентябрь", "Октябрь", "Ноябрь", "Декабрь")
    private val weekDays = arrayOf("Понедельник", "Вторник", "Среда", "Четверг", "Пятница", "Суббота", "Воскресенье")
    private val random = SecureRandom()
    /** Control codes issued by get_code_pic.php, by the MD5 of the code. */
    private val codes = ConcurrentHashMap<String, String>()
    /** The code shown on the picture of the given MD5, as a person would read it off the screen. */
    fun codeOnPicture(md: String) = codes[md]

    /** Questions that add_question.php accepted: name and question. */
    val received: MutableList<Pair<String, String>> = java.util.Collections.synchronizedList(mutableListOf())

    /** Starts the site once for the whole JVM, however many class loaders ask (Robolectric has one per sandbox). */
    @Synchronized
    fun start() {
        if (System.getProperty("standin.site") != null) return
        val keyStore = KeyStore.getInstance("PKCS12")
        File("target/site.p12").inputStream().use { keyStore.load(it, "standin".toCharArray()) }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keys.init(keyStore, "standin".toCharArray())
        val ssl = SSLContext.getInstance("TLS")
        ssl.init(keys.keyManagers, null, null)
        val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0)
        server.httpsConfigurator = HttpsConfigurator(ssl)
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
        server.executor = java.util.concurrent.Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        server.start()
        System.setProperty("standin.site", "started")
    }

    private fun answer(exchange: HttpExchange) {
        // While the property is set (see the tests' siteDown), the site is down and answers every request with 503.
        if (System.getProperty("standin.down") != null) return send(exchange, 503, "text/plain", "Unavailable".toByteArray())
        val path = exchange.requestURI.path
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        fun int(name: String, default: Int) = query[name]?.toIntOrNull() ?: default
        val page: String? = when {
            path.endsWith(".jpg") || path.endsWith(".png") -> return picture(exchange, path)
            path.startsWith("/articles/") -> article(path.removePrefix("/articles/").removeSuffix(".php"))
            path == "/android/main.php" -> news(int("page", 1))
            path == "/android/calendar_day.php" -> query["date"]?.toLongOrNull()?.let { calendarDay(it) }
            path == "/android/calendar_month.php" -> calendarMonth(int("month", 0), int("year", 0))
            path == "/android/timetable.php" -> read("timetable.html")
            path == "/android/contact.php" -> read("contact.html")
            path == "/android/duhovenstvo.php" -> read("duhovenstvo.html")
            path == "/android/questions.php" -> questions(int("page", 1), int("category_get", 0))
            path == "/android/gallery.php" -> gallery(int("page", 1))
            path == "/android/gallery_view.php" -> galleryView(query["album"] ?: "")
            path == "/android/get_code_pic.php" -> codePic()
            path == "/android/add_question.php" -> addQuestion(query)
            else -> null
        }
        if (page == null) return send(exchange, 404, "text/html; charset=windows-1251", "Not found".toByteArray())
        send(exchange, 200, "text/html; charset=windows-1251",
            "<html><body>$page</body></html>".toByteArray(charset("Windows-1251")))
    }

    private fun send(exchange: HttpExchange, status: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.write(body)
    }

    private fun read(name: String) = File(data, name).readText()

    /** The rows of a data file: lines split at " | ", with comments and blank lines left out. */
    private fun rows(name: String) = File(data, name).readLines()
        .filter { it.isNotBlank() && !it.startsWith("#") }.map { line -> line.split("|").map { it.trim() } }

    private fun <T> List<T>.page(number: Int, size: Int) = drop((number - 1).coerceAtLeast(0) * size).take(size)

    private fun news(page: Int): String {
        val messages = rows("messages.txt").page(page, NEWS_PAGE).joinToString("") { (date, html) ->
            "<div class=\"message_item\"><div class=\"message_date\">$date</div>$html</div>"
        }
        val previews = rows("articles.txt").page(page, NEWS_PAGE).joinToString("") { (name, date, title, text) ->
            "<div class=\"article_preview_module\">" +
                "<a href=\"https://church-site.example/articles/$name.php\">" +
                "<img src=\"https://church-site.example/article_pics/$name/1.jpg\"></a>" +
                "<div class=\"article_date\">$date</div>" +
                "<div class=\"article_name\"><a href=\"https://church-site.example/articles/$name.php\">$title</a></div>" +
                "<div class=\"article_description\">$text</div></div>"
        }
        return "<div class=\"messages\">$messages</div>$previews"
    }

    private fun article(name: String): String? =
        File(data, "articles/$name.html").takeIf { name.matches(Regex("[a-z0-9_]+")) && it.isFile }?.readText()

    /** What the calendar table says of one day, by field. */
    private fun table(day: LocalDate): Map<String, String> {
        val key = "%02d-%02d".format(day.monthValue, day.dayOfMonth)
        val found = mutableMapOf<String, String>()
        for (row in rows("calendar.txt").filter { it[0] != "years" }) {
            val (from, to, field, text) = row
            val inside = if (from <= to) key in from..to else key >= from || key <= to
            if (inside) found[field] = listOfNotNull(found[field], text).joinToString("; ")
        }
        if (found["post"] == null && found["net_posta"] != "1" && day.dayOfWeek.value in listOf(3, 5)) {
            found["post"] = "Постный день (" + weekDays[day.dayOfWeek.value - 1].lowercase() + ")"
            found["foot"] = "Пища без мяса"
        }
        return found
    }

    private fun served(day: LocalDate): Boolean {
        val years = rows("calendar.txt").first { it[0] == "years" }
        return day.year in years[1].toInt()..years[2].toInt()
    }

    private fun text(day: LocalDate) = "${day.dayOfMonth} ${months[day.monthValue - 1]} ${day.year} г."

    /** The same day in the Julian (old-style) calendar. */
    private fun oldStyle(day: LocalDate): String {
        val julian = GregorianCalendar(TimeZone.getTimeZone(ZONE))
        julian.gregorianChange = Date(Long.MAX_VALUE)
        julian.timeInMillis = day.atTime(LocalTime.NOON).atZone(ZONE).toInstant().toEpochMilli()
        return "${julian.get(Calendar.DAY_OF_MONTH)} ${months[julian.get(Calendar.MONTH)]} ${julian.get(Calendar.YEAR)} г."
    }

    private fun calendarDay(seconds: Long): String {
        val day = Instant.ofEpochSecond(seconds).atZone(ZONE).toLocalDate()
        val found = table(day)
        fun field(name: String) = "<div class=\"$name\">${found[name] ?: ""}</div>"
        return "<div class=\"calendar_day_body\"><div class=\"date\">${text(day)}</div>" +
            "<div class=\"date_old\">${oldStyle(day)}</div>" +
            "<div class=\"week_day\">${weekDays[day.dayOfWeek.value - 1]}</div>" +
            listOf("holiday", "sedmitsa", "saints", "net_posta", "sploshnaya", "post", "foot", "post_add")
                .joinToString("") { field(it) } +
            "<div class=\"previous\">${if (served(day.minusDays(1))) 1 else 0}</div>" +
            "<div class=\"next\">${if (served(day.plusDays(1))) 1 else 0}</div></div>"
    }

    private fun noon(day: LocalDate) = day.atTime(LocalTime.NOON).atZone(ZONE).toEpochSecond()

    private fun calendarMonth(month: Int, year: Int): String? {
        if (month !in 1..12) return null
        val shown = YearMonth.of(year, month)
        val first = shown.atDay(1)
        val days = (1..shown.lengthOfMonth()).joinToString("") { number ->
            val day = shown.atDay(number)
            val red = day.dayOfWeek.value == 7 || table(day)["holiday"] != null
            "<div class=\"day\"><div class=\"date\">$number</div><div class=\"date_string\">${noon(day)}</div>" +
                "<div class=\"holiday_color\">${if (red) 1 else 0}</div></div>"
        }
        return "<div class=\"calendar_body\"><div class=\"previous_month\">${noon(first.minusMonths(1))}</div>" +
            "<div class=\"next_month\">${noon(first.plusMonths(1))}</div>" +
            "<div class=\"first_week_day\">${first.dayOfWeek.value}</div>" +
            "<div class=\"month_text\">${monthNames[month - 1]} $year</div>$days</div>"
    }

    private val categories = arrayOf("Без категории", "Таинство Крещения", "Таинство Венчания", "Исповедь и причастие",
        "Семья и брак", "Духовная жизнь", "Пост", "Отношение к усопшим", "Благочестие", "Суеверия и предрассудки",
        "Общие вопросы")

    private fun questions(page: Int, category: Int): String {
        val chosen = rows("questions.txt").filter { category == 0 || it[0] == category.toString() }
        val shown = chosen.page(page, QUESTIONS_PAGE)
        if (shown.isEmpty()) return "<div class=\"questions_end\">Вопросов больше нет.</div>"
        return shown.joinToString("") { (number, name, question, answer) ->
            "<div class=\"question_item\"><div class=\"question_category\">${categories[number.toInt()]}</div>" +
                "<div class=\"question_name\">$name</div><div class=\"question_text\">$question</div>" +
                "<div class=\"answer_text\">$answer</div></div>"
        }
    }

    private fun gallery(page: Int) = rows("gallery.txt").page(page, GALLERY_PAGE).joinToString("") { (album, title, photos) ->
        val link = "https://church.example/android/gallery_view.php?album=$album"
        "<div class=\"gallery_item\"><a href=\"$link\">" +
            "<img src=\"https://church.example/gallery_pics/$album/${photos.split(" ").first()}\"></a>" +
            "<div class=\"gallery_name\"><a href=\"$link\">$title</a></div></div>"
    }

    private fun galleryView(album: String): String? {
        val (_, title, photos) = rows("gallery.txt").firstOrNull { it[0] == album } ?: return null
        return "<h3>$title</h3>" + photos.split(" ").joinToString("") {
            val address = "https://church.example/gallery_pics/$album/$it"
            "<a href=\"$address\"><img src=\"$address\" width=\"150\"></a>"
        }
    }

    private fun md5(text: String) = MessageDigest.getInstance("MD5").digest(text.toByteArray())
        .joinToString("") { "%02x".format(it) }

    private fun codePic(): String {
        val code = (10000 + random.nextInt(90000)).toString()
        val md = md5(code)
        codes[md] = code
        return "<div class=\"code_body\"><div class=\"imgFile\">https://site.example/android/code_pics/$md</div>" +
            "<div class=\"md\">$md</div></div>"
    }

    private fun addQuestion(query: Map<String, String>): String {
        val name = query["name"]?.trim() ?: ""
        val question = query["question"]?.trim() ?: ""
        val md = query["md"] ?: ""
        val (answer, message) = when {
            name == "" || question == "" -> "empty" to "Введите имя и вопрос."
            codes[md] == null || codes[md] != query["code"]?.trim() -> "wrong_code" to "Неверный контрольный код."
            else -> {
                codes.remove(md)
                received.add(name to question)
                "ok" to "Спасибо, $name! Ваш вопрос отправлен. Ответ появится в разделе «Вопрос-ответ»."
            }
        }
        return "<div class=\"question_body\"><div class=\"return\">${message.replace("<", "&lt;")}</div>" +
            "<div class=\"answer\">$answer</div></div>"
    }

    /** Placeholder pictures: a code picture shows its digits; any other picture is one the data names, or missing. */
    private fun picture(exchange: HttpExchange, path: String) {
        val code = if (path.startsWith("/android/code_pics/")) codes[path.substringAfterLast("/").removeSuffix(".png")] else null
        val parts = path.split("/")
        val known = code != null || (parts[1] == "gallery_pics" && parts.size == 4 &&
            rows("gallery.txt").any { it[0] == parts[2] && parts[3] in it[2].split(" ") }) ||
            data.walk().filter { it.isFile }.any { it.readText().contains(path.removePrefix("/")) }
        if (!known) return send(exchange, 404, "text/plain", "Not found".toByteArray())
        val image = BufferedImage(160, 60, BufferedImage.TYPE_INT_RGB)
        val graphics = image.createGraphics()
        graphics.color = if (code != null) Color.WHITE else Color(0xC8, 0xA0, 0x6E)
        graphics.fillRect(0, 0, 160, 60)
        if (code != null) {
            graphics.color = Color.BLACK
            graphics.font = Font(Font.SANS_SERIF, Font.BOLD, 32)
            graphics.drawString(code, 20, 44)
        }
        val bytes = ByteArrayOutputStream()
        ImageIO.write(image, if (path.endsWith(".png")) "png" else "jpg", bytes)
        send(exchange, 200, if (path.endsWith(".png")) "image/png" else "image/jpeg", bytes.toByteArray())
    }
}
