/*
 * FrameLayout for observing touch dispatch between a group and its children: it logs intercept and
 * touch calls and answers from interceptRet and touchEventRet, though onTouchEvent fixes its own
 * result for down and move.
 */
package com.solravio.module.camera.module.usecase

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import app.util.Logger

class TouchCaseViewGroup : FrameLayout {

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
     * 0 intercepts, taking the gesture from the children (a child already receiving it gets
     * ACTION_CANCEL); 1 never intercepts; the default 2 defers to FrameLayout's own choice.
     */
    var interceptRet = 2
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.action?.and(MotionEvent.ACTION_MASK)) {
            MotionEvent.ACTION_DOWN -> Logger.d(TAG,"onInterceptTouchEvent -> ACTION_DOWN")
            MotionEvent.ACTION_MOVE -> Logger.d(TAG,"onInterceptTouchEvent -> ACTION_MOVE")
            // Cancel and up are logged with the same ACTION_UP text.
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> Logger.d(TAG,"onInterceptTouchEvent -> ACTION_UP")
        }

        return when (interceptRet) {
            0 -> {
                Logger.d(TAG,"onInterceptTouchEvent return true")
                true
            }
            1 -> {
                Logger.d(TAG,"onInterceptTouchEvent return false")
                false
            }
            else -> {
                Logger.d(TAG,"onInterceptTouchEvent return super")
                super.onInterceptTouchEvent(ev)
            }
        }
    }

    var touchEventRet = 0
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action?.and(MotionEvent.ACTION_MASK)) {
            // Down and move return here, so touchEventRet decides only for up, cancel and other
            // actions; true on down makes this group the gesture's target when no child took it.
            MotionEvent.ACTION_DOWN -> {
                Logger.d(TAG,"onTouchEvent -> ACTION_DOWN")
                return true
            }
            // Once down was consumed, returning false here does not stop later events of the
            // gesture from reaching this group.
            MotionEvent.ACTION_MOVE -> {
                Logger.d(TAG,"onTouchEvent -> ACTION_MOVE")
                return false
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> Logger.d(TAG,"onTouchEvent -> ACTION_UP")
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
        const val TAG = "TouchCaseViewGroup"
    }

}
