/*
 * Robolectric tests of the home screen. They cover the privacy dialog on the first start, tab
 * switching after recreation, leaving home while calendar marks are still being built, and
 * deleting a stored list. The last test adds and removes words through the words screen and checks
 * the home count and the calendar mark. Database work runs through offMain, and views are polled
 * with waitUntil after forcing a layout.
 */
package app.main

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.ViewModelProvider
import org.robolectric.RuntimeEnvironment
import app.AppScope
import app.R
import app.dictation.vm.EventsViewModel
import app.settings.ui.SettingsFragment
import com.solravio.module.dictation.data.model.GEvent
import com.solravio.module.dictation.data.model.GWord
import com.solravio.lib.calendarview.CalendarView
import com.solravio.module.dictation.module.main.MainActivity
import com.solravio.module.dictation.module.word.WordsActivity
import com.tencent.bugly.Bugly
import login.wechat.WechatManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import settings.AppSettings
import support.offMain
import support.StubServer
import support.resetAppScope
import support.waitUntil

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun setUp() {
        resetAppScope()
        // Granted on the application's shadow, so permission checks pass in every test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Throws if the latest dialog is missing or is not an AlertDialog.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Home shows and the profile tab is hidden; a tap on the profile tab swaps them. */
    private fun switchToProfile(activity: MainActivity): Fragment {
        // Both fragments must already be added under their tags, or the !! throws.
        val home = activity.supportFragmentManager.findFragmentByTag(HomeFragment.TAG)!!
        val profile = activity.supportFragmentManager.findFragmentByTag(ProfileFragment.TAG)!!
        assertTrue(home.isVisible && profile.isHidden)
        activity.findViewById<View>(R.id.tab_profile).performClick()
        // The swap is awaited rather than asserted at once, since the click may only post it.
        waitUntil { profile.isVisible }
        assertTrue(home.isHidden)
        return profile
    }

    @Test
    fun agreeingToThePrivacyPolicyOpensTheTabs() {
        // Nothing is agreed yet, so setup's start shows the privacy dialog.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = latestDialog()
        assertTrue(dialog.isShowing)
        val content = dialog.findViewById<TextView>(R.id.tv_privacy_content)!!.text.toString()
        // The text must contain both bracketed document titles.
        assertTrue(content.contains("《隐私条款》") && content.contains("《用户协议》"))

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Agreeing starts crash reporting and WeChat registration; waiting on the first lets both
        // finish before the asserts.
        waitUntil { Bugly.isInitialized() }
        assertTrue(AppSettings.isPrivacyAgreed())
        assertTrue(WechatManager.isRegistered())

        switchToProfile(activity)

        // the next start asks nothing
        val before = ShadowDialog.getLatestDialog()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(ShadowDialog.getLatestDialog() === before)
    }

    @Test
    fun aRecreatedHomeSwitchesItsRestoredTabsAndKeepsOneSettingsScreen() {
        // Stored agreement skips the dialog, so the tabs open straight away.
        AppSettings.setPrivacyAgreed(true)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // recreate destroys the activity and restores its fragments from saved state; idle then
        // runs the posted transactions.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val activity = controller.get()
        val profile = switchToProfile(activity)
        // Exactly one settings screen: restored fragments must not be added again beside new ones.
        assertEquals(1, profile.childFragmentManager.fragments.filterIsInstance<SettingsFragment>().size)
    }

    @Test
    fun leavingHomeWhileItsCalendarMarksAreBuiltDoesNotCrash() {
        AppSettings.setPrivacyAgreed(true)
        val errors = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Crashes on any thread, including background mark building, are collected here instead of
        // killing the run.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> errors.add(e) }
        try {
            val home = Robolectric.buildActivity(MainActivity::class.java).setup()
            val events = ViewModelProvider(home.get())[EventsViewModel::class.java].calendarEvents
            waitUntil { events.value != null }
            val shown = events.value
            // Room refuses queries on the main thread, so the insert runs off it.
            offMain { AppScope.eventDao().insert(GEvent().apply { kind = 1; title = "Unit 3"; time = System.currentTimeMillis() }) }
            // the main thread runs up to the new list's arrival; the marks are built meanwhile
            val looper = shadowOf(Looper.getMainLooper())
            // The main looper advances one task at a time and stops as soon as the new list
            // arrives, so the marks for it are still being built. It sleeps while idle so
            // background posts can come in.
            while (events.value === shown) if (looper.isIdle) Thread.sleep(10) else looper.runOneTask()
            Thread.sleep(500)
            // The screen is torn down while that work may still be running.
            home.pause().stop().destroy()
            looper.idle()
            // The idle pass delivers posted callbacks, and the sleep gives background threads time
            // to fail.
            Thread.sleep(500)
        } finally {
            // The previous handler comes back even if a step throws.
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        // Comparing with an empty list prints any collected errors when the test fails.
        assertEquals(emptyList<Throwable>(), errors)
    }

    @Test
    fun decliningThePrivacyPolicyFinishes() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Declining must finish the activity and leave agreement unstored.
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        waitUntil { activity.isFinishing }
        assertFalse(AppSettings.isPrivacyAgreed())
    }

    @Test
    fun aStoredListShowsOnItsDayAndIsDeletedByLongPress() {
        AppSettings.setPrivacyAgreed(true)
        val list = GEvent().apply { kind = 1; title = "Unit 3"; time = System.currentTimeMillis() }
        // The id returned by the insert becomes the list's eventId, so the word below belongs to
        // it.
        list.eventId = offMain { AppScope.eventDao().insert(list) }
        offMain { AppScope.gWordDao().insertWord(GWord().apply { eventId = list.eventId; text = "apple"; createTime = 1 }) }

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val rows = activity.findViewById<RecyclerView>(R.id.G6)
        fun titles() = (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.tvTitle).text.toString() }
        // Robolectric runs no layout pass on its own, so each poll lays the list out to get its
        // rows bound.
        waitUntil { rows.layout(0, 0, 1080, 1920); "Unit 3" in titles() }
        // A fixed first row comes before the stored list.
        assertEquals(listOf("语文", "Unit 3"), titles())

        rows.getChildAt(1).performLongClick()
        val menu: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        // The popup's listener is called directly with the menu item, then the confirmation is
        // accepted.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.p1))
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { rows.layout(0, 0, 1080, 1920); "Unit 3" !in titles() }
        // Another fixed row takes the deleted list's place.
        assertEquals(listOf("语文", "英语"), titles())
        assertTrue(offMain { AppScope.eventDao().getAll() }.isEmpty())
        // Deleting the list also removed its word.
        assertTrue(offMain { AppScope.gWordDao().getAllWords() }.isEmpty())
    }

    @Test
    fun homeCountsAListsWordsAndMarksItsDayWhileItHasAny() {
        StubServer.use()
        AppSettings.setPrivacyAgreed(true)
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        val rows = home.get().findViewById<RecyclerView>(R.id.G6)
        fun count() = rows.getChildAt(1).findViewById<TextView>(R.id.tvTotalCount).text.toString()
        // The calendar's private schemes map is read by reflection; a non-empty map means a day is
        // marked.
        val schemes = CalendarView::class.java.getDeclaredField("schemes").apply { isAccessible = true }
        fun marked() = (schemes.get(home.get().findViewById(R.id.V0)) as Map<*, *>).isNotEmpty()
        // With no stored list, two rows show; the second one opens the words screen.
        waitUntil { rows.layout(0, 0, 1080, 1920); rows.childCount == 2 }
        rows.getChildAt(1).performClick()
        // The words screen is built from the intent that the click started.
        val words = Robolectric.buildActivity(WordsActivity::class.java, shadowOf(home.get()).nextStartedActivity).setup().get()
        // Home is stopped while words are added, so the check below covers its refresh on return.
        home.pause().stop()
        listOf("moon", "teacher", "star").forEach {
            words.findViewById<AppCompatEditText>(dictation.R.id.etInputText).setText(it)
            words.findViewById<View>(dictation.R.id.tvSend).performClick()
            // Each word is awaited in the database before the next one is typed.
            waitUntil { offMain { AppScope.gWordDao().getAllWords() }.any { w -> w.text == it } }
        }
        home.restart().resume()
        // After return, the count shows three and the day is marked.
        waitUntil { rows.layout(0, 0, 1080, 1920); count() == "已添加 3 个单词" && marked() }

        val wordRows = words.findViewById<RecyclerView>(dictation.R.id.recyclerView)
        fun delete() {
            // The list is measured and laid out so its first row exists to long-press.
            wordRows.measure(1080, 1920); wordRows.layout(0, 0, 1080, 1920)
            wordRows.getChildAt(0).performLongClick()
            val menu: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
            shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(dictation.R.id.menuDelete))
            latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        delete()
        waitUntil { rows.layout(0, 0, 1080, 1920); count() == "已添加 2 个单词" }
        delete()
        waitUntil { rows.layout(0, 0, 1080, 1920); count() == "已添加 1 个单词" }
        delete()
        // The mark goes away only when the last word is deleted.
        waitUntil { rows.layout(0, 0, 1080, 1920); count() == "已添加 0 个单词" && !marked() }
    }
}
