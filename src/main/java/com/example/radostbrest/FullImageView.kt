/*
 * Shows one picture from the URL in the "picFullUrl" extra, loaded by Picasso into a zoomable
 * TouchImageView. A loading TextView is created in code and added to the loading_message
 * container. The Picasso callback then hides it on success or swaps its text for an error message
 * on failure.
 */
package com.example.radostbrest

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ortiz.touchview.TouchImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class FullImageView : AppCompatActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_image_view)
        supportActionBar?.hide()

        val backBtn = findViewById<ImageButton>(R.id.back_btn)
        backBtn.setOnClickListener {
            finish()
        }

        val picFullUrl = intent.getStringExtra("picFullUrl")
        val picImg = findViewById<TouchImageView>(R.id.img)

        val container = findViewById<LinearLayout>(R.id.loading_message)
        val loadingMessage = TextView(this)
        loadingMessage.text = "Загрузка..."
        container.addView(loadingMessage)

        // The callback closes over loadingMessage, so the text shown while loading is the one that
        // changes when loading ends.
        Picasso.get().load(picFullUrl).into(picImg, object: Callback {
            override fun onSuccess() {
                loadingMessage.visibility = View.GONE
            }

            override fun onError(ex: Exception) {
                loadingMessage.text = "Ошибка загрузки изображения."
            }
        })

    }

}
