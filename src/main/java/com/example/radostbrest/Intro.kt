/*
 * Starts Main, and the finish() call removes this activity so Back from Main does not return here.
 */
package com.example.radostbrest

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class Intro : AppCompatActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = Intent(this, Main::class.java)
        startActivity(intent)
        finish()

    }

}
