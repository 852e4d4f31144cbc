/*
 * Keeps dictation events grouped by calendar day, plus the events of the selected day. At
 * construction it fetches the repository's event LiveData off the main thread and adds it,
 * together with selectedCalendar, as sources of calendarEvents. When either source fires,
 * postEvents runs: it fills in each event's word counts, groups the events by day, and publishes
 * calendarEvents and events on the main thread. Updates only flow while something observes
 * calendarEvents.
 */
package app.dictation.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.AppScope
import mapper.CalendarMapper
import app.util.Logger
import com.solravio.module.dictation.data.model.GCalendar
import com.solravio.module.dictation.data.model.GEvent
import dictation.repo.GEventsRepository
import dictation.repo.GWordsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EventsViewModel : ViewModel() {
    val calendarEvents = MediatorLiveData<Map<GCalendar, List<GEvent>>>()
    /**
     * Set only by postEvents and never through sources. It holds the selected day's events, or an
     * empty list.
     */
    val events = MediatorLiveData<List<GEvent>>()
    val selectedCalendar = MutableLiveData(GCalendar.createToday())

    init {
        loadEvents()
    }

    fun addEvent(type: Int, eventName: String, time: Long) {
        AppScope.launch {
            val item = GEvent()
            item.kind = type
            item.time = time
            item.title = eventName
            GEventsRepository.insertEvent(item)
        }
    }

    fun removeEvent(event: GEvent) {
        // The event's words are deleted before the event itself. Both calls run on the caller's
        // thread.
        GWordsRepository.deleteWordsByEventId(event.eventId)
        GEventsRepository.deleteEvent(event.eventId)
    }

    private fun loadEvents() {
        AppScope.launchIo {
            val result: LiveData<List<GEvent>> = GEventsRepository.getAllEvents()
            withContext(Dispatchers.Main) {
                // addSource has to be called on the main thread, which is why the code switches
                // away from the IO block here.
                calendarEvents.addSource(result) { list ->
                    postEvents(list)
                }
                calendarEvents.addSource(selectedCalendar) {
                    // A date change regroups the last loaded list. Before the first load
                    // result.value is null, so nothing is posted.
                    result.value?.let { list -> postEvents(list) }
                }
            }
        }
    }

    companion object {
        private const val logTag = "EventsViewModel"
    }

    private fun postEvents(input: List<GEvent>) {
        AppScope.launch {
            input.forEach { item ->
                val info = GWordsRepository.getWordCounts(item.eventId)
                Logger.debug(
                    logTag,
                    """event: ${item.eventId}
                    |word totalCount: ${info.totalCount}
                    |word correctCount: ${info.correctCount}
                    |word incorrectCount: ${info.incorrectCount}""".trimMargin()
                )
                // The counts are written onto the event objects of the input list itself.
                item.totalCount = info.totalCount
                item.correctCount = info.correctCount
                item.incorrectCount = info.incorrectCount
            }
            Logger.debug(logTag, "postEvents: ${input.size}, first.id = ${input.firstOrNull()?.eventId}")
            val map = mutableMapOf<GCalendar, MutableList<GEvent>>()
            for (it in input) {
                val calendar = CalendarMapper.toCalendar(it)
                map.getOrPut(calendar) { mutableListOf() }.add(it)
            }

            withContext(Dispatchers.Main) {
                calendarEvents.value = map
                val day = selectedCalendar.value
                // A null selection or a day with no events gives an empty list. The lookup only
                // matches a key equal to the selected GCalendar.
                events.value  = if (day != null) map[day] ?: emptyList() else emptyList()
            }
        }
    }

    fun selectDate(year: Int, month: Int, day: Int) {
        val calendar = GCalendar()
        calendar.year = year
        calendar.month = month
        calendar.dayOfMonth = day
        selectedCalendar.value = calendar
    }
}
