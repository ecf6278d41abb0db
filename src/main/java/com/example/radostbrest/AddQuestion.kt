/*
 * Runs the form for sending a question: a live count of characters left in the description, a
 * check of name, question and control code, and a GET URL built from the URL-encoded fields plus
 * the top-level md value. The URL is handed to SendQuestionRequest with the page container and the
 * loading view. On startup the same call receives the control-code picture URL, so both requests
 * go through it with the same views.
 */
package com.example.radostbrest

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.addTextChangedListener
import com.google.android.material.textfield.TextInputEditText
import java.net.URLEncoder

/**
 * Top-level and starts empty; whatever it holds when the send button is pressed is appended to the
 * question URL as the md parameter.
 */
var md: String = ""

class AddQuestion : AppCompatActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_question)
        supportActionBar?.hide()

        val backBtn = findViewById<ImageButton>(R.id.back_btn)
        backBtn.setOnClickListener {
            finish()
        }

        val descriptionField = findViewById<TextInputEditText>(R.id.question_description)
        // Runs on every edit and shows 1000 minus the current length after the counter text. For
        // example, 240 characters shows 760. The value is not clamped, so 1012 characters shows
        // -12.
        descriptionField.addTextChangedListener {
            val symLimit = 1000
            val rest: String = (symLimit - descriptionField.text?.length!!).toString()
            val counterField = findViewById<TextView>(R.id.questions_symbol_counter)
            counterField.text = resources.getString(R.string.add_question_symb_counter_text) + rest
        }

        var loadingMessage = findViewById<LinearLayout>(R.id.loading_message)
        val pageContainer = findViewById<LinearLayout>(R.id.add_question_container)

        val sendQuestionBtn = findViewById<Button>(R.id.send_question_btn)
        sendQuestionBtn.setOnClickListener {

            val name = findViewById<EditText>(R.id.name_field).text.toString()
            var description = descriptionField.text.toString()
            val code = findViewById<EditText>(R.id.code_field).text.toString()

            // Errors are collected rather than returned early, so one dialog lists every empty
            // field. The trim() calls make whitespace-only input count as empty.
            var errorText = ""
            if (name.trim() == "") {
                errorText += "Введите имя. "
            }
            if (description.trim() == "") {
                errorText += "Вы не написали вопрос. "
            }
            if (code.trim() == "") {
                errorText += "Не введен контрольный код. "
            }

            if (errorText != "") {
                val builder = AlertDialog.Builder(this)
                builder.setTitle("Ошибка.")
                builder.setMessage(errorText)
                // The click handler is empty because an AlertDialog button already closes the
                // dialog.
                builder.setPositiveButton("Да") { dialog, which ->  }
                builder.show()

            } else {

                // Newlines become <br> after the empty check, so a question made only of line
                // breaks is refused there.
                description = description.replace("\n", "<br>")
                // Each field is URL-encoded as UTF-8 so characters such as & or spaces cannot
                // split the query. For example, "a b<br>" becomes "a+b%3Cbr%3E".
                val url = "https://site.example/android/add_question.php?name=" + URLEncoder.encode(name, "UTF-8") +
                    "&question=" + URLEncoder.encode(description, "UTF-8") +
                    "&code=" + URLEncoder.encode(code, "UTF-8") + "&md=" + md
                SendQuestionRequest(url, pageContainer, this, loadingMessage)
            }
        }


        // Request the control code picture
        val url = "https://site.example/android/get_code_pic.php"
        // This runs once per onCreate, before any press of the send button.
        SendQuestionRequest(url, pageContainer, this, loadingMessage)

    }

}
