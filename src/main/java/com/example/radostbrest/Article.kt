/*
 * Shows an article whose HTML arrives in the "pageText" extra. It wraps the HTML in a page with an
 * image-margin style, makes article_pics paths absolute, and loads the result into a WebView with
 * JavaScript on. A tapped link ending in .jpg opens FullImageView with that URL, and other links
 * go nowhere. After each page finishes, a javascript: URL sets the body text colour.
 */
package com.example.radostbrest

import android.content.Intent
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity

class Article : AppCompatActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article)
        supportActionBar?.hide()

        // If the extra is missing, the string concatenation below inserts the text "null" into the
        // body.
        var returned = intent.getStringExtra("pageText")

        val backBtn = findViewById<ImageButton>(R.id.back_btn)
        backBtn.setOnClickListener {
            finish()
        }

        var styleSheet = "<html><head><style type=\"text/css\">"
        styleSheet += "img{margin:5px;}"
        styleSheet += "</style></head>"

        returned = " " + styleSheet + "  <body> " + returned + " </body></html>"
        // Relative article_pics paths are made absolute because the page is loaded with no base URL
        // to resolve them against.
        returned = returned.replace("src=\"article_pics", "src=\"https://site.example/article_pics")
        returned = returned.replace("href=\"article_pics", "href=\"https://site.example/article_pics")

        val pageWebView = findViewById<WebView>(R.id.page_web_view)
        pageWebView.setBackgroundColor(resources.getColor(R.color.background_light_brown))
        pageWebView.loadDataWithBaseURL(null, returned, "text/html", "utf-8", null)

        pageWebView.settings.javaScriptEnabled = true
        pageWebView.webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {

                val url = request?.url.toString()

                // The match ignores case, so ".JPG" opens the viewer but ".jpeg" or ".png" links
                // do not.
                if (url.endsWith(".jpg", true)) {
                    val fullImage = Intent(this@Article, FullImageView::class.java)
                    fullImage.putExtra("picFullUrl", url)
                    startActivity(fullImage)
                }

                // Returning true keeps the WebView from navigating for every URL, including the
                // image ones it just handed off.
                return true
            }

            override fun onPageFinished(view: WebView, url: String) {
                // This needs javaScriptEnabled, set above, for the javascript: URL to run.
                view.loadUrl("javascript:document.body.style.setProperty(\"color\", \"#895621\");")
            }
        }

    }

}
