/*
 * Bare view for observing touch dispatch: it draws nothing, logs each down, move, cancel and up it
 * gets, and answers onTouchEvent with a result chosen by touchEventRet.
 */
package com.solravio.module.camera.module.usecase

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.util.Logger

class TouchCaseView : View {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    ) {
        init()
    }
    
    fun init() {
        
    }

    /**
     * 0 consumes the event (true), 1 declines it (false), and any other value defers to
     * View.onTouchEvent; declining ACTION_DOWN means the rest of that gesture is not sent to this
     * view.
     */
    var touchEventRet = 0
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // ACTION_MASK masks out the pointer index bits. A null event matches no branch.
        when (event?.action?.and(MotionEvent.ACTION_MASK)) {
            // Pointer-down and pointer-up of extra fingers match no branch and go unlogged.
            MotionEvent.ACTION_DOWN -> Logger.d(TAG,"onTouchEvent -> ACTION_DOWN")
            MotionEvent.ACTION_MOVE -> Logger.d(TAG,"onTouchEvent -> ACTION_MOVE")
            MotionEvent.ACTION_CANCEL -> Logger.d(TAG,"onTouchEvent -> ACTION_CANCEL")
            MotionEvent.ACTION_UP -> Logger.d(TAG,"onTouchEvent -> ACTION_UP")
        }

        return when (touchEventRet) {
            0 -> {
                Logger.d(TAG,"onTouchEvent return true")
                true
            }
            1 -> {
                Logger.d(TAG,"onTouchEvent return false")
                false
            }
            else -> {
                Logger.d(TAG,"onTouchEvent return super")
                super.onTouchEvent(event)
            }
        }
    }



    companion object {
        const val TAG = "TouchCaseView"
    }

}
