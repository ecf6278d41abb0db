// Stand-in for com.ortiz.touchview.TouchImageView, the pinch-zoom image view library, which no registry
// reached here serves: a plain image view that the layouts inflate and Picasso fills, without zooming.
package com.ortiz.touchview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class TouchImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    AppCompatImageView(context, attrs, defStyle)
