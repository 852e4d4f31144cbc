/*
 * Exercises the Profile tab's settings screen against a stub server: sign-in and logout, upload
 * and download of lists through a table store kept in a temp JSON file, the failure path of that
 * store, the update check, web pages and the speaker voice dialog. Each test resets the app scope,
 * calls StubServer.use() and reset(), deletes the table file and grants storage permissions.
 * openProfile builds the main activity and switches to the tab, and signIn replays the sign-in
 * answer through WXEntryActivity. Logout, upload and download each ask first, so each of those
 * clicks is followed by confirm().
 */
package app.settings

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import app.AppScope
import app.settings.ui.SettingsFragment
import com.solravio.dictation.wxapi.WXEntryActivity
import com.solravio.module.dictation.common.view.AccountPreference
import com.solravio.module.dictation.data.model.GEvent
import com.solravio.module.dictation.data.model.GWord
import com.solravio.module.dictation.module.main.MainActivity
import com.solravio.module.dictation.module.misc.WebViewActivity
import account.LoginManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import settings.AppSettings
import support.StubServer
import support.offMain
import support.resetAppScope
import support.waitUntil
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProfileTabTest {
    /**
     * The file has a fixed name in the temp directory and outlives a test, so setUp deletes it
     * each time; otherwise one test's upload could feed another test's download.
     */
    private val tables = File(System.getProperty("java.io.tmpdir"), "profile-tab-test-tables.json")

    @Before
    fun setUp() {
        resetAppScope()
        StubServer.use()
        StubServer.reset()
        tables.delete()
        // Pointing tableStorePath at this file lets tests read what an upload wrote and make the
        // store fail by putting a directory at the path.
        AppSettings.tableStorePath = tables.path
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun openProfile(): SettingsFragment {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The privacy dialog shows only while the agreement is not accepted; confirm() presses its
        // positive button.
        if (!AppSettings.isPrivacyAgreed()) confirm()
        main.findViewById<android.view.View>(app.R.id.tab_profile).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // SettingsFragment is a child of one of the activity's fragments, so the child managers of
        // all top-level fragments are searched; single() fails if none or more than one is found.
        return main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<SettingsFragment>().single()
    }

    private fun SettingsFragment.click(key: String) {
        findPreference<Preference>(key)!!.performClick()
        // Idling after the click lets the dialogs and activity starts posted by the preference
        // show up before the caller looks for them.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Takes the newest dialog Robolectric has recorded and presses its positive button; the cast
     * throws if that dialog is not an AlertDialog.
     */
    private fun confirm() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

    /** WeChat's answer to the sign-in request comes back to the app's WXEntryActivity. */
    private fun signIn(settings: SettingsFragment) {
        // Tapping the account preference while signed out starts an activity; its intent is taken
        // as the answer handed on below.
        settings.click(SettingsFragment.PROFILE_ACCOUNT_KEY)
        var answer: Intent? = null
        // Polls until an activity start is recorded, since the request may be sent after the click
        // returns.
        waitUntil { answer = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; answer != null }
        // Only create() is run on WXEntryActivity; the wait below shows that this is enough for
        // the login to finish.
        Robolectric.buildActivity(WXEntryActivity::class.java, answer).create()
        waitUntil { LoginManager.isLoggedIn() }
    }

    @Test
    fun signInShowsTheUserAndLogoutClearsIt() {
        val settings = openProfile()
        signIn(settings)
        val account = settings.findPreference<AccountPreference>(SettingsFragment.PROFILE_ACCOUNT_KEY)!!
        // The title changes to the nickname once the profile arrives, and the next assertion
        // requires it to be fetched exactly once.
        waitUntil { account.title == "小明" }
        assertEquals(1, StubServer.requests("/sns/userinfo").size)

        // Tapping the account again while signed in asks for logout; confirming it must bring back
        // the signed-out title and clear accountState.
        settings.click(SettingsFragment.PROFILE_ACCOUNT_KEY)
        confirm()
        waitUntil { account.title == "点击登录" }
        assertNull(LoginManager.accountState)
    }

    @Test
    fun loggedOutUploadOffersSignIn() {
        val settings = openProfile()
        settings.click(SettingsFragment.UPLOAD_KEY)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // A signed-out upload stops at this message, and confirming it starts sign-in, which shows
        // up as an authorize request at the stub server.
        assertEquals("请先登录微信账号", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        confirm()
        waitUntil { StubServer.requests("/sns/authorize").isNotEmpty() }
    }

    @Test
    fun uploadedListsComeBackAfterTheAppsDataIsCleared() {
        // Two lists of kinds 0 and 1 with one word each; their flags 2 and 1 let the test check
        // that flags survive the round trip.
        val lists = listOf(GEvent().apply { kind = 0; title = "语文一"; time = 1_700_000_000_000 },
            GEvent().apply { kind = 1; title = "English 1"; time = 1_700_100_000_000 })
        // Each list's eventId is set from the value insert returns, so the words below can point
        // at it.
        lists.forEach { it.eventId = offMain { AppScope.eventDao().insert(it) } }
        offMain {
            AppScope.gWordDao().insertWord(GWord().apply { eventId = lists[0].eventId; text = "春天"; pinyin = "chūn tiān"; flag = 2; createTime = 1 })
            AppScope.gWordDao().insertWord(GWord().apply { eventId = lists[1].eventId; text = "apple"; flag = 1; createTime = 2 })
        }
        var settings = openProfile()
        signIn(settings)
        settings.click(SettingsFragment.UPLOAD_KEY)
        confirm()
        // The upload counts as done once the table file holds both the English list's title and
        // its word.
        waitUntil { tables.exists() && tables.readText().let { "apple" in it && "English 1" in it } }

        // the app's data cleared: a new database, signed out
        resetAppScope()
        // Resetting the scope, deleting the database and logging out together leave only the table
        // file from before the clear.
        RuntimeEnvironment.getApplication().deleteDatabase(AppScope.DATABASE_NAME)
        LoginManager.logout(null)
        settings = openProfile()
        signIn(settings)
        settings.click(SettingsFragment.DOWNLOAD_KEY)
        confirm()
        // Waiting for both words means the download has also finished writing the lists, which are
        // compared in eventId order with their titles and kinds.
        waitUntil { offMain { AppScope.gWordDao().getAllWords() }.size == 2 }
        val events = offMain { AppScope.eventDao().getAll() }.sortedBy { it.eventId }
        assertEquals(lists.map { it.title to it.kind }, events.map { it.title to it.kind })
        val words = offMain { AppScope.gWordDao().getAllWords() }.associateBy { it.text }
        assertEquals(2, words["春天"]!!.flag)
        // The restored word must point at the same id its list had before the clear.
        assertEquals(lists[0].eventId, words["春天"]!!.eventId)
        assertEquals(1, words["apple"]!!.flag)
    }

    @Test
    fun aFailingCloudKeepsTheListsAndClosesTheLoadingDialog() {
        val list = GEvent().apply { kind = 1; title = "English 1"; time = 1_700_100_000_000 }
        // One list is stored beforehand so the test can check that the failed calls leave it in
        // place.
        list.eventId = offMain { AppScope.eventDao().insert(list) }
        val settings = openProfile()
        signIn(settings)
        // the table service fails: its store can't be read
        tables.mkdirs()
        try {
            // For upload and download in turn, the confirmation dialog is remembered, confirmed,
            // and the test then waits for a newer dialog, the loading one, to be closed.
            listOf(SettingsFragment.UPLOAD_KEY, SettingsFragment.DOWNLOAD_KEY).forEach { key ->
                settings.click(key)
                val asked = ShadowDialog.getLatestDialog()
                confirm()
                waitUntil { ShadowDialog.getLatestDialog().let { it !== asked && !it.isShowing } }
            }
        } finally {
            // The directory is removed even when an assertion fails, so the next test's setUp does
            // not find it at the path.
            tables.delete()
        }
        // After both failures the single list is still stored.
        assertEquals(listOf("English 1"), offMain { AppScope.eventDao().getAll() }.map { it.title })
    }

    @Test
    fun updateCheckAndWebPages() {
        val settings = openProfile()
        settings.click(SettingsFragment.CHECK_UPDATE_KEY)
        // With the stub server the update check finds nothing newer and says so in a toast.
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast())

        // Feedback comes after sign-in because the page gets the account's openid, nickname and
        // avatar.
        signIn(settings)
        settings.click(SettingsFragment.FEEDBACK_KEY)
        val intent = shadowOf(settings.requireActivity()).nextStartedActivity
        val webScreen = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup()
        val web = webScreen.get()
        // Robolectric's WebView records no POST: the job is followed to the fields the page gets.
        val page = web.supportFragmentManager.findFragmentByTag("BaseWebFragment")!!.requireArguments()
        assertTrue(page.getString("args_url")!!.contains("YOUR_PRODUCT_ID"))
        assertEquals(listOf(LoginManager.accountState!!.openId, "小明", StubServer.url + "avatar.png"),
            listOf("args_openid", "args_nick", "args_avatar").map { page.getString(it) })
        // the page's image chooser, cancelled, answers the page with nothing
        val chosen = mutableListOf<Array<Uri>?>()
        val webView = web.findViewById<WebView>(app.R.id.wv_web)
        // The chooser is opened through the shadow's chrome client; cancelling its activity with
        // no data must call the callback exactly once with null.
        shadowOf(webView).webChromeClient.onShowFileChooser(webView, ValueCallback { chosen.add(it) }, null)
        shadowOf(web).receiveResult(shadowOf(web).nextStartedActivity, Activity.RESULT_CANCELED, null)
        assertEquals(listOf<Array<Uri>?>(null), chosen)
        // a recreated page keeps its web view
        webScreen.recreate()
        assertNotNull(webScreen.get().findViewById<WebView>(app.R.id.wv_web))

        settings.click(SettingsFragment.PRIVACY_POLICY_KEY)
        // The privacy policy preference starts an activity with this fixed URL in args_url.
        assertEquals("https://tx.app.example/privacy.html",
            shadowOf(settings.requireActivity()).nextStartedActivity.getStringExtra("args_url"))
    }

    @Test
    fun theSpeakerVoiceDialogShowsTheSpeakerSavedBeforeARestart() {
        // after a restart the settings file gives the name back as a new string, equal to the table's
        AppSettings.zhSpeaker = String("xiaogang".toCharArray())
        val settings = openProfile()
        settings.click(SettingsFragment.SPEAKER_VOICE_KEY)
        val dialog = settings.childFragmentManager.findFragmentByTag("SpeakerVoiceDialogFragment")!!.requireView()
        // The saved name must select zh2Option in the speaker radio group.
        assertEquals(res.R.id.zh2Option, dialog.findViewById<RadioGroup>(res.R.id.rgSpeakerOptions).checkedRadioButtonId)
    }
}
