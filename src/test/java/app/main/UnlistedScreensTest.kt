/*
 * Drives two screens under Robolectric: the collection screen, whose home fragment must show its
 * calendar, and the event dialog on the main screen, whose generate tap must store exactly one
 * list for the chosen day that then appears among the home list's rows. Each test starts from a
 * reset app scope with the privacy agreement already accepted.
 */
package app.main

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.dictation.vm.EventsViewModel
import app.AppScope
import app.R
import com.solravio.lib.calendarview.CalendarView
import com.solravio.module.dictation.data.model.GCalendar
import com.solravio.module.dictation.module.collect.CollectionActivity
import com.solravio.module.dictation.module.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import settings.AppSettings
import support.offMain
import support.resetAppScope
import support.waitUntil

@RunWith(RobolectricTestRunner::class)
class UnlistedScreensTest {
    @Before
    fun setUp() {
        resetAppScope()
        // With the agreement accepted beforehand, no privacy dialog has to be confirmed before the
        // screens can be used.
        AppSettings.setPrivacyAgreed(true)
    }

    @Test
    fun theCollectionScreenShowsHome() {
        val activity = Robolectric.buildActivity(CollectionActivity::class.java).setup().get()
        // Idling the main looper runs the fragment transactions posted during setup, so the
        // fragment can be looked up right after.
        shadowOf(Looper.getMainLooper()).idle()
        // On this screen the home fragment is found under the tag "MainActivity", not under
        // HomeFragment.TAG as in the second test.
        val home = activity.supportFragmentManager.findFragmentByTag("MainActivity") as HomeFragment
        assertEquals(true, home.requireView().findViewById<CalendarView>(R.id.V0).isShown)
    }

    @Test
    fun theEventDialogCreatesAListOnItsDay() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val day = GCalendar().apply { year = 2026; month = 12; dayOfMonth = 1 }
        EventGenDialogFragment.newInstance(day).show(main.supportFragmentManager, EventGenDialogFragment.TAG)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = main.supportFragmentManager.findFragmentByTag(EventGenDialogFragment.TAG)!!.requireView()
        dialog.findViewById<EditText>(dictation.R.id.etContent).setText("第一单元")
        dialog.findViewById<TextView>(dictation.R.id.tvGenerate).performClick()
        // The list is stored off the main thread, so the DAO is polled until a row exists;
        // single() below also fails if more than one list was stored.
        waitUntil { offMain { AppScope.eventDao().getAll() }.isNotEmpty() }
        val list = offMain { AppScope.eventDao().getAll() }.single()
        // A list made from this dialog is expected to have kind 0 and the typed text as its title.
        assertEquals("第一单元" to 0, list.title to list.kind)

        val home = main.supportFragmentManager.findFragmentByTag(HomeFragment.TAG) as HomeFragment
        // The view model is taken from the activity's provider, so selecting the day here is what
        // makes the home fragment load that day's lists.
        ViewModelProvider(main)[EventsViewModel::class.java].selectDate(2026, 12, 1)
        val rows = home.requireView().findViewById<RecyclerView>(R.id.G6)
        // The list is measured and laid out on every poll so that its child views exist to be
        // searched for the new title.
        waitUntil { rows.measure(1080, 1920); rows.layout(0, 0, 1080, 1920)
            (0 until rows.childCount).any { rows.getChildAt(it).findViewById<TextView>(R.id.tvTitle).text == "第一单元" } }
    }
}
