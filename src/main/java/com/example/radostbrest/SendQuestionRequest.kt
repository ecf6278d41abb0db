/*
 * Runs one HTTP GET as an AsyncTask and updates a question form from the HTML reply. Building the
 * object starts the task at once. A loading message is shown first. The page is fetched off the UI
 * thread and decoded as Windows-1251. The reply is then handled by the URL: a guard-code picture
 * request loads an image and shows the send button, and a question submission shows the server's
 * reply. The internetIsOk flag is carried through all three phases, so a missing network or a
 * failed read ends in the connection error text.
 */
package com.example.radostbrest

import android.content.Context
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.ortiz.touchview.TouchImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import java.io.IOException
import java.net.URL
import java.nio.charset.Charset

import org.jsoup.Jsoup
import org.jsoup.select.Elements

class SendQuestionRequest(
    url: String,
    container: LinearLayout,
    context: Context,
    message: LinearLayout) : AsyncTask<Void, Void, String>() {

    val contextThis = context;

    private val pageContent: LinearLayout;

    private var requestResult: String;

    private var messageContainer: LinearLayout

    private val urlRequest: String;

    /**
     * Starts true. It can be cleared in onPreExecute or doInBackground, and onPostExecute reads it
     * to choose between the error path and the success path.
     */
    private var internetIsOk: Boolean;

    init {
        this.urlRequest = url;
        this.requestResult = "";
        this.pageContent = container;
        this.messageContainer = message;
        this.internetIsOk = true
        // Every field is assigned above this call so the task phases see them initialised; as with
        // any AsyncTask.execute, the object must be built on the main thread.
        execute();
    }

    @Deprecated("Deprecated in Java")
    override fun onPreExecute() {
        super.onPreExecute()
        // Проверяем подключение к интернету
        val connectivityManager = contextThis.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetwork
        val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
        // With no capabilities for the active network the task counts as offline, and
        // doInBackground skips the fetch.
        if (networkCapabilities == null) {
            this.internetIsOk = false;
        }

        // The message is shown before any work and is hidden only on the success path.
        this.messageContainer.visibility = View.VISIBLE
    }

    @Deprecated("Deprecated in Java")
    override fun doInBackground(vararg params: Void?): String {
        if (this.internetIsOk) {
            val url = URL(this.urlRequest)
            val cs = Charset.forName("Windows-1251")
            // A site that cannot be reached or answers with an error is shown as no connection.
            try {
                this.requestResult = String(url.readBytes(), cs)
            } catch (e: IOException) {
                this.internetIsOk = false
            }
        }
        // Returns an empty string when offline or when the read failed; onPostExecute reads
        // requestResult rather than its result argument.
        return this.requestResult;
    }

    @Deprecated("Deprecated in Java")
    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        val messageTextViewText = this.messageContainer.findViewById<TextView>(R.id.loading_message_text);
        // Offline, or when the fetch failed, the message stays visible and shows the connection
        // error text.
        if (!this.internetIsOk) {
            messageTextViewText.text = contextThis.resources.getString(R.string.message_text_error_connection)
        }
        if (this.internetIsOk) {
            this.messageContainer.visibility = View.GONE
            messageTextViewText.text = contextThis.resources.getString(R.string.message_text);
            // The two checks are independent; a URL matching neither only hides the message.
            if (this.urlRequest.contains("get_code_pic.php")) {
                // Пришел ответ на получение картинки охранного кода
                getCodePic(this.requestResult)
            }
            if (this.urlRequest.contains("add_question.php")) {
                // Пришел ответ на отправленный вопрос
                savingQuestion(this.requestResult)
            }
        }
    }

    private fun getCodePic(
        returned: String,
    ) {
        val returnedParse: Elements = Jsoup.parse(returned).select(".code_body")

        // If either element is missing the method returns quietly, leaving md unchanged and the
        // send button as it was.
        val imgFile = returnedParse.select(".imgFile").first()?.ownText() ?: return
        val md5 = returnedParse.select(".md").first()?.ownText() ?: return
        //Записываем в приложении с помощью глобальной переменной
        md = md5
        // загружаем изображение в ImageView
        val picture = this.pageContent.findViewById<TouchImageView>(R.id.code_pic)
        // The element text is used as a path without extension, so "x/123" becomes "x/123.png".
        val picUrl = "$imgFile.png"
        Picasso.get().load(picUrl).into(picture)
        // The send button appears only after this load succeeds; a failed load leaves it hidden.
        Picasso.get().load(picUrl).into(picture, object : Callback {
            override fun onSuccess() {
                // If the image is loaded successfully, show the send button
                val sendQuestionBtn = pageContent.findViewById<Button>(R.id.send_question_btn)
                sendQuestionBtn.visibility = View.VISIBLE
            }

            override fun onError(ex: Exception) {
            }
        })

    }

    private fun savingQuestion(
        returned: String,
    ) {
        val returnedParse = Jsoup.parse(returned).select(".question_body")
        // outerHtml keeps the .return element's own tag, so the WebView renders the whole block;
        // with no such element nothing is shown.
        val answerReturned = returnedParse.select(".return").first()?.outerHtml() ?: return
        val questionReturned = pageContent.findViewById<WebView>(R.id.returned_field)
        questionReturned.loadDataWithBaseURL(null, answerReturned, "text/html;encode=utf-8", "utf-8", null);
        val answerStatus = returnedParse.select(".answer").first()?.ownText() ?: return
        // Only the exact text "ok" hides the send button; any other status leaves it visible.
        if (answerStatus == "ok") {
            val sendQuestionBtn = pageContent.findViewById<Button>(R.id.send_question_btn)
            sendQuestionBtn.visibility = View.GONE
        }

    }

}
