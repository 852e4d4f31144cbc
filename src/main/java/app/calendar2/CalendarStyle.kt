/*
 * Keeps the text size and color for calendar text and a Paint built from them. loadAttributes
 * reads both from the GCalendarView attributes, falling back to the resource defaults, then calls
 * init to copy them into the paint. After textSize or textColor is changed directly, init must run
 * again before the paint reflects the change.
 */
package app.calendar2

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import com.solravio.lib.base.BaseApp
import com.solravio.lib.calendarview.R

class CalendarStyle {

    companion object {
        /**
         * Resolved on first access through the BaseApp instance, so the application must exist
         * before any attribute is loaded.
         */
        val defaultTextSize by lazy {
            BaseApp.getInstance().resources.getDimensionPixelSize(R.dimen.calendar_text_size)
        }
        val defaultTextColor by lazy {
            BaseApp.getInstance().resources.getColor(R.color.calendar_text_color)
        }
        const val TAG = "GCalendarStyleAttr"
    }

    var textSize = 20

    var textColor = Color.BLACK

    var paint = Paint()

    fun init() {
        paint.run {
            textSize = this@CalendarStyle.textSize.toFloat()
            color = this@CalendarStyle.textColor
            isAntiAlias = true
        }
    }

    // defStyleAttr is not applied when reading the attributes
    fun loadAttributes(context: Context, attrs: AttributeSet, defStyleAttr: Int) {
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.GCalendarView)
        textSize =
            typedArray.getDimensionPixelSize(R.styleable.GCalendarView_textSize, defaultTextSize)

        textColor = typedArray.getColor(R.styleable.GCalendarView_textColor, defaultTextColor)

        // Recycled before init, which only uses the copied fields and no longer touches the typed
        // array.
        typedArray.recycle()

        init()
    }
}
