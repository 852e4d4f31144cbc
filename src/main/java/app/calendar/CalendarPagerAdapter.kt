/*
 * Gives a ViewPager exactly three pages, each a new GCalendarWeekView built from the shared
 * context and style. instantiateItem adds the view to the container and returns it as the page
 * key, isViewFromObject compares by equality, and destroyItem removes it again.
 */
package app.calendar

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import app.calendar2.CalendarStyle
import com.solravio.lib.calendarview.interal.GCalendarWeekView

class CalendarPagerAdapter(val context: Context, val styleAttrs:CalendarStyle) : PagerAdapter() {

    val inflater = LayoutInflater.from(context)

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        // The position is never read, so all three pages are built with the same arguments.
        return 3
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val calendarView = GCalendarWeekView(context, styleAttrs)
        container.addView(calendarView)
        return calendarView
    }

}
