/*
 * Drives the question form from end to end against the site the tests start. openForm goes from
 * Main's questions page to AddQuestion, fill types the name, question and code fields, and send
 * clicks the send button and returns the HTML that the form loads into its reply WebView. The
 * tests cover the character counter and the checks made before anything is sent, a question
 * accepted with the code from the picture, a site that is down, and a wrong code. The right code
 * always comes from StandInSite.codeOnPicture(md).
 */
package com.example.radostbrest

import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInSite

@RunWith(RobolectricTestRunner::class)
class AskQuestionTest {

    /** Opens the form from the ask button of the questions page and waits for the code picture. */
    private fun openForm(): AddQuestion {
        val main = launchApp()
        main.findViewById<TextView>(R.id.questions_page_link).performClick()
        waitForPage(main)
        main.findViewById<Button>(R.id.add_question_btn).performClick()
        val form = follow(main, AddQuestion::class.java)
        // The form is only filled once this button is visible, so no test types into a form that
        // is not ready.
        waitUntil("the send button") { form.findViewById<Button>(R.id.send_question_btn).visibility == View.VISIBLE }
        return form
    }

    private fun fill(form: AddQuestion, name: String, question: String, code: String) {
        form.findViewById<EditText>(R.id.name_field).setText(name)
        form.findViewById<EditText>(R.id.question_description).setText(question)
        form.findViewById<EditText>(R.id.code_field).setText(code)
    }

    private fun send(form: AddQuestion): String {
        val returned = form.findViewById<WebView>(R.id.returned_field)
        form.findViewById<Button>(R.id.send_question_btn).performClick()
        // lastLoadDataWithBaseURL stays null until the form shows a reply, so waiting on it avoids
        // a fixed delay.
        waitUntil("the reply") { shadowOf(returned).lastLoadDataWithBaseURL != null }
        return shadowOf(returned).lastLoadDataWithBaseURL.data
    }

    @Test
    fun counterShowsCharactersLeftAndEmptyFieldsGiveOneDialog() {
        val form = openForm()
        form.findViewById<EditText>(R.id.question_description).setText("Когда исповедь?")
        // "Когда исповедь?" is 15 characters, so 1000 - 15 leaves 985.
        assertEquals("Осталось символов: 985", form.findViewById<TextView>(R.id.questions_symbol_counter).text.toString())

        // The name is a single space, so a blank name counts as missing, and all three complaints
        // appear in one message.
        fill(form, " ", "", "")
        val before = StandInSite.received.size
        form.findViewById<Button>(R.id.send_question_btn).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Введите имя. Вы не написали вопрос. Не введен контрольный код. ",
            dialog.findViewById<TextView>(android.R.id.message).text.toString())
        // Runs the looper once, so any request that had been queued would reach the site before
        // the count is checked.
        waitUntil("nothing") { true }
        assertEquals(before, StandInSite.received.size)
        assertTrue(shadowOf(form.findViewById<WebView>(R.id.returned_field)).lastLoadDataWithBaseURL == null)
    }

    @Test
    fun questionWithTheIssuedCodeIsAcceptedAndHidesTheButton() {
        val form = openForm()
        fill(form, "Ольга", "Когда исповедь\nперед праздником?", StandInSite.codeOnPicture(md)!!)
        assertTrue(send(form).contains("Ваш вопрос отправлен"))
        assertEquals(View.GONE, form.findViewById<Button>(R.id.send_question_btn).visibility)
        // The line break in the question reaches the site as <br>, and received records each
        // question as a name-to-question pair.
        assertEquals("Ольга" to "Когда исповедь<br>перед праздником?", StandInSite.received.last())
    }

    @Test
    fun questionSentWhileTheSiteIsDownShowsTheConnectionErrorAndKeepsTheButton() {
        val form = openForm()
        fill(form, "Ольга", "Когда исповедь?", StandInSite.codeOnPicture(md)!!)
        siteDown {
            form.findViewById<Button>(R.id.send_question_btn).performClick()
            waitUntil("the error") {
                form.findViewById<TextView>(R.id.loading_message_text).text.toString() ==
                    "Нет соединения с Интернетом. Проверьте подключение."
            }
        }
        // After a connection error the button stays visible, so the same question can be sent
        // again.
        assertEquals(View.VISIBLE, form.findViewById<Button>(R.id.send_question_btn).visibility)
    }

    @Test
    fun wrongCodeIsRefusedAndKeepsTheButton() {
        val form = openForm()
        // Adding one and taking the remainder by 100000 always gives a different number: 12345
        // becomes 12346, and 99999 wraps to 0.
        val wrong = ((StandInSite.codeOnPicture(md)!!.toInt() + 1) % 100000).toString()
        fill(form, "Ольга", "Когда исповедь?", wrong)
        assertTrue(send(form).contains("Неверный контрольный код."))
        assertEquals(View.VISIBLE, form.findViewById<Button>(R.id.send_question_btn).visibility)
    }
}
