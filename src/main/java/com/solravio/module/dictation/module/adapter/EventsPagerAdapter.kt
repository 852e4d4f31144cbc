/*
 * Shows GEvent items as pages built from one layout, each with a create or recite title and the
 * event's total count. setEvents replaces the list and redraws every page. Tapping a page
 * navigates through ARouter to the words screen with the event attached.
 */
package com.solravio.module.dictation.module.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.solravio.module.dictation.data.model.GEvent
import dictation.R

class EventsPagerAdapter(private val context: Context) : RecyclerView.Adapter<EventsPagerAdapter.PagerEventViewHolder>() {

    private var inflater: LayoutInflater = LayoutInflater.from(context)
    private var events: MutableList<GEvent> = mutableListOf()


    class PagerEventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.tvTitle)
        val wordCountView: TextView = itemView.findViewById(R.id.tvWordCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PagerEventViewHolder {
        val view = inflater.inflate(R.layout.item_pager_event, parent, false)
        return PagerEventViewHolder(view)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setEvents(eventList: List<GEvent>) {
        events.clear()
        events.addAll(eventList)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = events.size

    override fun onBindViewHolder(holder: PagerEventViewHolder, position: Int) {
        val event = events[position]
        holder?.let {
            // Kind 0 shows the create title and kind 1 the recite title. Any other kind sets no
            // title, so the text stays whatever the layout or an earlier bind left there.
            if(event.kind == 0){
                holder.titleView.setText(R.string.event_create)
            }else if(event.kind == 1){
                holder.titleView.setText(R.string.event_recite)

            }
            // The total count is shown as a plain number, not through a format string.
            holder.wordCountView.text = event.totalCount.toString()

            // 设置点击事件
            holder.itemView.setOnClickListener {
                // This routes by the path "/dictation/words" and carries the event as a Parcelable
                // under "args_event", the same key EventsAdapter uses when it starts
                // WordsActivity.
                ARouter.getInstance().build("/dictation/words")
                    .withParcelable("args_event", event)
                    .navigation(context)
            }
        }
    }

}
