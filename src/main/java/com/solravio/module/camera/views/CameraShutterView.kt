/*
 * Builds the shutter button: each constructor path inflates view_camera_shutter as children of
 * this ConstraintLayout, and click handling is set by whoever hosts it.
 */
package com.solravio.module.camera.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import camera.fragment.R

class CameraShutterView : ConstraintLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        inflateShutterLayout()
    }

    private fun inflateShutterLayout() {
        LayoutInflater.from(context).inflate(R.layout.view_camera_shutter, this, true)
    }
}
