/*
 * Shows gallery HTML from the "pageText" extra exactly as received, with no added style, no path
 * rewriting and no JavaScript enabled. Tapping a link ending in .jpg, in any case, opens
 * FullImageView with that URL. Every other link is swallowed because the override always returns
 * true.
 */
package com.example.radostbrest

import android.content.Intent
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity

class GalleryView : AppCompatActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery_view)
        supportActionBar?.hide()

        var returned = intent.getStringExtra("pageText")

        val backBtn = findViewById<ImageButton>(R.id.back_btn)
        backBtn.setOnClickListener {
            finish()
        }

        val pageWebView = findViewById<WebView>(R.id.page_web_view)
        pageWebView.setBackgroundColor(resources.getColor(R.color.background_light_brown, null))

        // With a null base URL, only absolute image paths in the HTML can load. A missing extra
        // shows the text "null".
        pageWebView.loadDataWithBaseURL(null, returned.toString(), "text/html", "utf-8", null)

        pageWebView.webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {

                val url = request?.url.toString()

                if (url.endsWith(".jpg", true)) {
                    val fullImage = Intent(this@GalleryView, FullImageView::class.java)
                    fullImage.putExtra("picFullUrl", url)
                    startActivity(fullImage)
                }

                // Returning true blocks navigation for every link, whether or not it is an image.
                return true
            }

            override fun onPageFinished(view: WebView, url: String) {

            }
        }

    }

}
