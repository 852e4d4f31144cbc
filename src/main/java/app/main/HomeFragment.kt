/*
 * Shows a calendar screen backed by an activity-scoped EventsViewModel. It has a date header, a
 * month calendar with per-day marks, a list of the selected day's events and a second list of all
 * days grouped by date. initView wires views and listeners, and onViewReady observes the view
 * model. calendarEvents feeds both the marks and the grouped list, while events feeds the day
 * list. A three-tab strip switches between year picker, calendar and grouped list. A long press on
 * any event opens a delete menu placed at the last recorded touch point.
 */
package app.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.R
import account.LoginManager
import app.calendar.CalendarScheme
import app.calendar2.CalendarDate
import app.dictation.vm.EventsViewModel
import app.share.ShareHelper
import app.ui.BaseFragment
import app.util.DeviceUtil
import app.util.Logger
import app.util.ToastUtil
import app.widget.OnTabSelectListener
import com.gyf.immersionbar.ImmersionBar
import com.solravio.lib.base.BaseActivity
import com.solravio.lib.base.widgets.AwardConstraintLayout
import com.solravio.lib.calendarview.CalendarLayout
import com.solravio.lib.calendarview.CalendarView
import com.solravio.module.dictation.common.view.SegmentTabLayout
import com.solravio.module.dictation.data.model.GCalendar
import com.solravio.module.dictation.data.model.GEvent
import com.solravio.module.dictation.module.adapter.EventsAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeFragment : BaseFragment() {

    companion object {
        const val TAG = "HomeFragment"
    }

    /**
     * Scoped to the activity, so this fragment shares one EventsViewModel instance with anything
     * else in that activity that asks for it; lazy, so the first access must come after the
     * fragment is attached.
     */
    private val viewModel: EventsViewModel by lazy {
        ViewModelProvider(requireActivity()).get(EventsViewModel::class.java)
    }

    /**
     * Last touch position reported to the root layout's intercept handler; showEventMenu moves the
     * popup anchor here, and both stay 0 until the first touch.
     */
    private var touchX: Float = 0f
    private var touchY: Float = 0f

    /**
     * Re-applies the status bar and navigation bar styling every time the fragment becomes
     * visible.
     */
    override fun onVisible() {
        super.onVisible()

        // 沉浸式
        ImmersionBar.with(this).apply {
            statusBarDarkFont(true)
            navigationBarColor(R.color.K3)
            titleBar(requireView().findViewById<Toolbar>(R.id.Q8))
            init()
        }
    }

    override fun onViewReady() {
        // The same map drives both the calendar marks and the event list, so the two stay in
        // step.
        viewModel.calendarEvents.observe(this) { map ->
            refreshCalendarScheme(map)
            refreshEventList(map)
        }
        // Builds the selected day's list: when kind 0 or kind 1 has no event, a placeholder of
        // that kind is added, stamped with the selected day's time and a fixed string title.
        viewModel.events.observe(this) {
            val event = it.firstOrNull()
            if (event != null) {
                Logger.debug(TAG, "it = ${event.timeText}")
            }
            // Copied into a new mutable list so placeholders can be added without touching the
            // observed value.
            val list = it.toMutableList()
            val hasChineseEvent = list.any { it.kind == 0 }
            val hasEnglishEvent = list.any { it.kind == 1 }

            // Falls back to the current time when no date has been selected yet.
            val selectedDay = viewModel.selectedCalendar.value?.toMillis() ?: System.currentTimeMillis()

            if (!hasChineseEvent) {
                list.add(
                    GEvent().apply {
                        kind = 0
                        time = selectedDay
                        title = DeviceUtil.getFormattedString(R.string.S)
                    }
                )
            }

            if (!hasEnglishEvent) {
                list.add(
                    GEvent().apply {
                        kind = 1
                        time = selectedDay
                        title = DeviceUtil.getFormattedString(R.string.Z)
                    }
                )
            }

            // The kind-0 and kind-1 placeholders above guarantee at least one of each kind, so
            // this sort keeps every kind-0 item ahead of every kind-1 item. For example, [English A]
            // gains a Chinese placeholder P and becomes [P, A]. The sort is stable, so events of
            // the same kind keep their incoming order.
            if (list.size > 1) {
                list.sortWith { e1, e2 -> compareValues(e1.kind, e2.kind) }
            }
            (requireView().findViewById<RecyclerView>(R.id.G6).adapter as? EventsAdapter)?.setEvents(list)
        }

        // Keeps the header (day of month, weekday and display string) in step with the selected
        // date; refreshCalendarHeader fills the same three views once at setup.
        viewModel.selectedCalendar.observe(this) {
            requireView().findViewById<TextView>(R.id.h9).text = it.dayOfMonth.toString()
            requireView().findViewById<TextView>(R.id.i9).setText(it.getWeekdayResId())
            requireView().findViewById<TextView>(R.id.g9).text = it.toDisplayString()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Clears the activity window's background before the layout is inflated.
        requireActivity().window.setBackgroundDrawable(null)
        return inflater.inflate(R.layout.m0, container, false)
    }

    /**
     * Each step looks views up through requireView, so this must run once the view exists; the
     * observers reach the lists through an as? cast and skip the update if no EventsAdapter has
     * been set.
     */
    override fun initView(root: View) {

        refreshCalendarHeader()
        setupTouchListener()
        setupSegmentTabs()
        bindCalendarListeners()
        setupEventLists()
    }

    private fun bindCalendarListeners() {
        // When the year picker closes while tab 0 is current, the tab strip moves to tab 1; if
        // another tab is already current it is left alone.
        requireView().findViewById<CalendarView>(R.id.V0).setOnYearViewChangeListener { isClose ->
            if (isClose) {
                val tabLayout = requireView().findViewById<SegmentTabLayout>(R.id.O8)
                if (tabLayout.currentTab == 0) {
                    tabLayout.currentTab = 1
                }
            }
        }
        requireView().findViewById<CalendarView>(R.id.V0).setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
            override fun onCalendarSelect(calendar: CalendarScheme, isClick: Boolean) {
                Logger.debug(TAG, "day = ${calendar.day}, month = ${calendar.month}, year = ${calendar.year}")
                // Calendar clicks only reach the rest of the screen through the view model;
                // nothing here updates views directly.
                viewModel.selectDate(calendar.year, calendar.month, calendar.day)
            }

            override fun onCalendarOutOfRange(calendar: CalendarScheme) {
                Logger.debug(TAG, "onCalendarOutOfRange()")
            }
        })
    }

    /**
     * Each list gets its own EventsAdapter with the same long-press handler: F6 holds the grouped
     * all-days list filled by refreshEventList, and G6 the selected-day list filled by the events
     * observer. Nothing is set up if the fragment has no context.
     */
    private fun setupEventLists() {
        context?.let { ctx ->
            requireView().findViewById<RecyclerView>(R.id.F6).apply {
                layoutManager = LinearLayoutManager(ctx, RecyclerView.VERTICAL, false)
                adapter = EventsAdapter(ctx).apply {
                    longPressListener = { showEventMenu(it) }
                }
            }

            requireView().findViewById<RecyclerView>(R.id.G6).apply {
                layoutManager = LinearLayoutManager(ctx, RecyclerView.VERTICAL, false)
                adapter = EventsAdapter(ctx).apply {
                    longPressListener = { showEventMenu(it) }
                }
            }
        }
    }

    private fun setupTouchListener() {
        // Stores the position of each event passed to the handler, using 0 for a null event, and
        // returns false every time.
        requireView().findViewById<AwardConstraintLayout>(R.id.o1).interceptTouchHandler = { event ->
            touchX = event?.x ?: 0.0f
            touchY = event?.y ?: 0.0f
            false
        }
    }

    private fun setupSegmentTabs() {
        requireView().findViewById<SegmentTabLayout>(R.id.O8).apply {
            setTabData(arrayOf(
                DeviceUtil.getFormattedString(R.string.Q),
                DeviceUtil.getFormattedString(R.string.P),
                DeviceUtil.getFormattedString(R.string.O)
            ))
            // Starts on tab 1, the plain calendar; tab 0 adds the year picker and tab 2 swaps the
            // calendar for the grouped list.
            currentTab = 1
        }

        requireView().findViewById<SegmentTabLayout>(R.id.O8).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselect(position: Int) {
            }

            override fun onTabSelect(position: Int) {
                when (position) {
                    0 -> {
                        // Opens the year picker at the selected year; with no selected date the
                        // picker stays closed, but the calendar is still shown.
                        viewModel.selectedCalendar.value?.let { calendar ->
                            requireView().findViewById<CalendarView>(R.id.V0).showYearSelectLayout(calendar.year)
                        }
                        requireView().findViewById<CalendarLayout>(R.id.U0).visibility = View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.F6).visibility = View.INVISIBLE
                    }
                    1 -> {
                        requireView().findViewById<CalendarView>(R.id.V0).closeYearSelectLayout()
                        requireView().findViewById<CalendarLayout>(R.id.U0).visibility = View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.F6).visibility = View.INVISIBLE
                    }
                    2 -> {
                        requireView().findViewById<CalendarView>(R.id.V0).closeYearSelectLayout()
                        // Tab 2 hides the calendar and shows the event list instead.
                        requireView().findViewById<CalendarLayout>(R.id.U0).visibility = View.INVISIBLE
                        requireView().findViewById<RecyclerView>(R.id.F6).visibility = View.VISIBLE
                    }
                }
            }
        })
    }

    /**
     * Fills the header once from the current selected date, if there is one; later changes arrive
     * through the selectedCalendar observer.
     */
    private fun refreshCalendarHeader() {
        viewModel.selectedCalendar.value?.let { calendar ->
            requireView().findViewById<TextView>(R.id.h9).text = calendar.dayOfMonth.toString()
            requireView().findViewById<TextView>(R.id.i9).setText(calendar.getWeekdayResId())
            requireView().findViewById<TextView>(R.id.g9).text = calendar.toDisplayString()
        }
    }

    /**
     * Moves the oa view to the last touch point, so the PopupMenu anchored to it appears where the
     * user pressed.
     */
    private fun showEventMenu(event: GEvent) {
        requireView().findViewById<View>(R.id.oa).x = touchX
        requireView().findViewById<View>(R.id.oa).y = touchY
        PopupMenu(context, requireView().findViewById(R.id.oa)).apply {
            menuInflater.inflate(R.menu.b, menu)
            setOnMenuItemClickListener {
                // Only the p1 item acts: it asks for confirmation, and the positive button removes
                // the event through the view model on a background coroutine, while the negative
                // button just closes the dialog.
                if (it.itemId == R.id.p1) {
                    AlertDialog.Builder(requireContext()).apply {
                        setCancelable(true)
                        setMessage(R.string.w0)
                        setNegativeButton(R.string.R) { _, _ -> }
                        setPositiveButton(R.string.V) { _, _ ->
                            GlobalScope.launch {
                                Logger.debug("SettingsFragment", "remove words")
                                viewModel.removeEvent(event)
                            }
                        }
                    }.create().show()
                } else {
                    Logger.debug(TAG, "click menu none")
                }
                // Every click is reported as handled, including items other than p1.
                true
            }
        }.show()
    }

    /**
     * Lets other code jump the calendar back to today; it does nothing if the fragment's view is
     * null.
     */
    fun scrollToToday() {
        lifecycleScope.launch {
            view?.findViewById<CalendarView>(R.id.V0)?.apply {
                scrollToCurrent()
            }
        }
    }

    /**
     * The map is built on a background coroutine of the view's lifecycle, so it stops with the
     * view, and only the final setSchemeDate call switches to the main thread.
     */
    private fun refreshCalendarScheme(map: Map<GCalendar, List<GEvent>>) {
        // Read once on the calling thread, before the background work starts.
        val color = resources.getColor(R.color.k1)
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
            // Keyed by each scheme's toString(), in the order the days come from map.keys.
            val schemeMap = LinkedHashMap<String, CalendarScheme>()
            map.keys.forEach { calendar ->
                CalendarScheme().apply {
                    year = calendar.year
                    month = calendar.month
                    day = calendar.dayOfMonth
                    schemeColor = color
                }.apply {
                    // For each day, the total, incorrect and correct counts of its events are
                    // summed into sums.year, sums.month and sums.day. For example, events with
                    // totals 1 and 2 add 3 to sums.year.
                    val sums = CalendarDate()
                    map[calendar]?.forEach {
                        sums.year += it.totalCount
                        sums.month += it.incorrectCount
                        sums.day += it.correctCount
                    }
                    schemeData = sums
                    // The summed counts also become the scheme's text through sums.toString().
                    scheme = sums.toString()
                    // Only days whose summed total is positive get a scheme, so the other days
                    // show no mark.
                    if (sums.year > 0) {
                        schemeMap[toString()] = this
                    }
                }
            }
            // Views must be touched on the main thread, so only this last step leaves
            // Dispatchers.Default.
            withContext(Dispatchers.Main) {
                requireView().findViewById<CalendarView>(R.id.V0).setSchemeDate(schemeMap)
            }
        }
    }

    /**
     * Orders events by ascending kind; refreshEventList uses it to put lower kinds first within
     * each day.
     */
    class EventKindComparator : Comparator<GEvent> {
        override fun compare(o1: GEvent, o2: GEvent): Int {
            return compareValues(o1.kind, o2.kind)
        }
    }

    /**
     * 刷新日历事件列表
     */
    private fun refreshEventList(map: Map<GCalendar, List<GEvent>>) {
        // For each day with at least one event whose totalCount is positive, adds a kind-100
        // header item carrying the day's GCalendar as payload. The header is followed by that
        // day's events, sorted by kind, with zero-count events dropped. Days without such events
        // are left out. For example, a day with events of totals 0 and 2 yields a header plus the
        // single event with total 2.
        val result = ArrayList<GEvent>()
        map.entries.forEach {
            if (it.value.any { it.totalCount > 0 }) {
                result.add(
                    GEvent().apply {
                        kind = 100
                        time = 0
                        payload = it.key
                    }
                )
                result.addAll(it.value.toList().sortedWith(EventKindComparator()).filter { it.totalCount > 0 })
            }
        }
        (requireView().findViewById<RecyclerView>(R.id.F6).adapter as? EventsAdapter)?.setEvents(result)
    }

    private fun shareEvent(event: GEvent) {
        if (!LoginManager.isLoggedIn()) {
            ToastUtil.showLongRes(requireActivity(), R.string.I3)
            return
        }
        ShareHelper.share(
            requireActivity() as BaseActivity,
            "https://share.example?eventid=${event.eventId}&uid=${LoginManager.currentUser()?.uid}",
            "这是我今天的默写",
            R.drawable.U1
        )
    }
}
