/*
 * Shows a list of GEvent items in a RecyclerView as two kinds of rows: a calendar row for events
 * whose kind is 100, and a dictation row for every other event. getItemViewType picks the row kind
 * from the event, onCreateViewHolder inflates the matching layout, and onBindViewHolder passes the
 * event to the binder for that kind. setEvents replaces the whole list and redraws it. A dictation
 * row opens WordsActivity with its event on tap, and passes the event to longPressListener on long
 * press.
 */
package com.solravio.module.dictation.module.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import android.content.Intent
import com.solravio.module.dictation.module.word.WordsActivity
import com.solravio.module.dictation.data.model.GCalendar
import com.solravio.module.dictation.data.model.GEvent
import dictation.R

class EventsAdapter(private val context: Context) : RecyclerView.Adapter<EventsAdapter.EventViewHolder>() {

    private var inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * The adapter keeps its own copy of the items, which setEvents refills. Later changes to a
     * caller's list don't show until setEvents is called again.
     */
    private var events: MutableList<GEvent> = mutableListOf()
    var longPressListener : ((GEvent)->Unit)? = null


    open class EventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // 通用基类，可根据需要添加共同属性或方法
    }


    class DictationViewHolder(itemView: View) : EventViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.tvTitle)
        val totalCountView: TextView = itemView.findViewById(R.id.tvTotalCount)
    }
    //日历项的Holder
    class CalendarViewHolder(itemView: View) : EventViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.tvTitle)
    }
    //添加按钮项的Holder
    class AddEventViewHolder(itemView: View) : EventViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.tvTitle)
        val addButton: ImageView = itemView.findViewById(R.id.ivAddEvent)
    }

    /**
     * Any view type other than TYPE_CALENDAR gets the dictation layout, so the two values from
     * getItemViewType map onto exactly two layouts.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
        return when (viewType) {
            TYPE_CALENDAR -> {
                val view = inflater.inflate(R.layout.item_event_calendar, parent, false)
                CalendarViewHolder(view)
            }
            else -> {
                val view = inflater.inflate(R.layout.item_event_dictation, parent, false)
                DictationViewHolder(view)
            }
        }
    }
    @SuppressLint("NotifyDataSetChanged")
    fun setEvents(eventList: List<GEvent>) {
        events.clear()
        events.addAll(eventList)
        // The whole list is redrawn, because old and new items are never compared.
        notifyDataSetChanged()
    }
    override fun getItemCount(): Int = events.size

    override fun getItemViewType(position: Int): Int {
        // An event is a calendar row only when its kind is TYPE_CALENDAR + 100, which is 100; kind
        // 0, 1 or any other kind gives a dictation row. Example: kind 100 returns TYPE_CALENDAR
        // (0), and kind 0 returns TYPE_DICTATION (1), so the row type and the event kind are
        // different numbers.
        return if(events[position].kind == TYPE_CALENDAR+100){TYPE_CALENDAR}else{TYPE_DICTATION}
    }
    private fun bindDictationViewHolder(event:GEvent,holder: EventViewHolder) {
        // The holder is a DictationViewHolder, because onBindViewHolder only calls this binder for
        // non-calendar view types, and onCreateViewHolder builds those with that class.
        val dictationViewHolder = holder as DictationViewHolder?
        dictationViewHolder?.let {
            // Kind 0 uses the create-count text; any other kind uses the recite-count text. Both
            // format event.totalCount into the string.
            if(event.kind == 0){
                dictationViewHolder.titleView.text = (event.title)
                dictationViewHolder.totalCountView.text = context.resources.getString(R.string.event_create_count,event.totalCount)
            }else{
                dictationViewHolder.titleView.text = (event.title)
                dictationViewHolder.totalCountView.text = context.resources.getString(R.string.event_recite_count,event.totalCount)

            }

            // 设置点击事件
            holder.itemView.setOnClickListener {
                // The tapped event is sent to WordsActivity under the extra key "args_event". The
                // listener is set on every bind, so a recycled row opens its current event.
                context.startActivity(Intent(context, WordsActivity::class.java).putExtra("args_event", event))
            }
            holder.itemView.setOnLongClickListener {
                longPressListener?.invoke(event)
                // Returning true consumes the long press even when no listener is set, so no click
                // follows it.
                true
            }
        }
    }
    private fun bindCalendarViewHolder(event:GEvent,holder: EventViewHolder) {
        val calendarViewHolder = holder as CalendarViewHolder
        // Only a GCalendar payload is shown. Any other payload, or none, leaves the row's title
        // text as it was.
        val calendar = event.payload as? GCalendar
        calendar?.let {
            calendarViewHolder.titleView.text = (calendar.toDisplayString())
        }

    }
    override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
        val event = events[position]
        // This uses the same type check as onCreateViewHolder, so each binder gets the holder
        // class that was built for that position.
        when (getItemViewType(position)) {
            TYPE_CALENDAR ->{
                bindCalendarViewHolder(event,holder)
            }
            else ->{
                bindDictationViewHolder(event,holder)
            }
        }

    }

    companion object {
        // 日历项类型
        const val TYPE_CALENDAR = 0

        const val TYPE_DICTATION = 1
    }
}
