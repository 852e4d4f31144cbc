package app.main

import android.Manifest
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import app.AppScope
import app.R
import com.solravio.module.dictation.data.model.GEvent
import com.solravio.module.dictation.data.model.GWord
import com.solravio.module.dictation.module.main.MainActivity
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
import support.resetAppScope
import support.waitUntil

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun setUp() {
        resetAppScope()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun agreeingToThePrivacyPolicyOpensTheTabs() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = latestDialog()
        assertTrue(dialog.isShowing)
        val content = dialog.findViewById<TextView>(R.id.tv_privacy_content)!!.text.toString()
        assertTrue(content.contains("《隐私条款》") && content.contains("《用户协议》"))

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { Bugly.isInitialized() }
        assertTrue(AppSettings.isPrivacyAgreed())
        assertTrue(WechatManager.isRegistered())

        val home = activity.supportFragmentManager.findFragmentByTag(HomeFragment.TAG2)!!
        val profile = activity.supportFragmentManager.findFragmentByTag(ProfileFragment.TAG)!!
        assertTrue(home.isVisible && profile.isHidden)
        activity.findViewById<View>(R.id.tab_profile).performClick()
        waitUntil { profile.isVisible }
        assertTrue(home.isHidden)

        // the next start asks nothing
        val before = ShadowDialog.getLatestDialog()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(ShadowDialog.getLatestDialog() === before)
    }

    @Test
    fun decliningThePrivacyPolicyFinishes() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        waitUntil { activity.isFinishing }
        assertFalse(AppSettings.isPrivacyAgreed())
    }

    @Test
    fun aStoredListShowsOnItsDayAndIsDeletedByLongPress() {
        AppSettings.setPrivacyAgreed(true)
        val list = GEvent().apply { kind = 1; title = "Unit 3"; time = System.currentTimeMillis() }
        list.eventId = offMain { AppScope.eventDao().insert(list) }
        offMain { AppScope.gWordDao().insertWord(GWord().apply { eventId = list.eventId; text = "apple"; updatedAt = 1 }) }

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val rows = activity.findViewById<RecyclerView>(R.id.G6)
        fun titles() = (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.tvTitle).text.toString() }
        waitUntil { rows.layout(0, 0, 1080, 1920); "Unit 3" in titles() }
        assertEquals(listOf("语文", "Unit 3"), titles())

        rows.getChildAt(1).performLongClick()
        val menu: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.p1))
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { rows.layout(0, 0, 1080, 1920); "Unit 3" !in titles() }
        assertEquals(listOf("语文", "英语"), titles())
        assertTrue(offMain { AppScope.eventDao().getAll() }.isEmpty())
        assertTrue(offMain { AppScope.gWordDao().getAllWords() }.isEmpty())
    }
}
