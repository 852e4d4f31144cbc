package recognize

import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import aliyun.api.RecognizeApi
import app.dictation.WordRecognizeSelectSheetFragment
import app.inputbox.InputBoxDialogFragment
import camera.fragment.CameraFragment
import com.solravio.lib.base.eventbus.PhotoEvt
import com.solravio.module.camera.CameraActivity
import com.solravio.module.camera.module.settings.CameraSettingsActivity
import com.solravio.module.camera.views.HorScrollCenterView
import com.solravio.module.dictation.module.recognize.RecognizeActivity
import dictation.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import recognize.PhotoRecognizeTest.Companion.addCameras
import recognize.PhotoRecognizeTest.Companion.shoot
import settings.AppSettings
import support.StubServer
import support.offMain
import support.resetAppScope
import support.waitUntil
import java.io.File
import java.time.Duration

/** Issue 11: the camera screens that no menu opens, each opened directly and doing its job. */
@RunWith(RobolectricTestRunner::class)
class CameraScreensTest {

    /** What the screens post on the bus. */
    class Posted {
        val photos = mutableListOf<PhotoEvt>()
        val lists = mutableListOf<List<*>>()
        @Subscribe fun onPhoto(evt: PhotoEvt) { photos += evt }
        @Subscribe fun onList(list: ArrayList<*>) { lists += list }
    }

    private val posted = Posted()

    @Before
    fun setUp() {
        resetAppScope()
        StubServer.use()
        addCameras()
        EventBus.getDefault().register(posted)
    }

    @After
    fun tearDown() = EventBus.getDefault().unregister(posted)

    @Test
    fun theCameraActivityTakesAPhotoForItsCaller() {
        val activity = Robolectric.buildActivity(CameraActivity::class.java,
            Intent().putExtra("args_from_module", "module_dictation")).setup().get()
        val camera = activity.supportFragmentManager.findFragmentByTag("CameraActivity") as CameraFragment
        waitUntil { camera.view?.findViewById<View>(R.id.cameraBottomBar) != null }
        val photo = shoot(activity, camera)
        assertEquals(listOf(photo), posted.photos.map { File(it.uri!!.path!!) })
    }

    @Test
    fun theCameraChosenInTheSettingsIsTheOneTheCameraOpens() {
        val settings = Robolectric.buildActivity(CameraSettingsActivity::class.java).setup().get()
        val facings = settings.findViewById<HorScrollCenterView>(R.id.llSettings)
        assertEquals(listOf("前置摄像头", "后置摄像头"), (0 until facings.childCount).map { (facings.getChildAt(it) as TextView).text })
        facings.getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, AppSettings.cameraFacing)

        // with a front camera only, the camera screen gets ready only if it opens the front one
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE) as CameraManager
        shadowOf(manager).removeCamera("0")
        val activity = Robolectric.buildActivity(CameraActivity::class.java).setup().get()
        val camera = activity.supportFragmentManager.findFragmentByTag("CameraActivity") as CameraFragment
        waitUntil { camera.view?.findViewById<View>(R.id.cameraBottomBar) != null }
    }

    @Test
    fun theOlderSheetPostsThePickedWordsWithTheirEdits() {
        val png = File(RuntimeEnvironment.getApplication().cacheDir, "words.png")
        javaClass.getResourceAsStream("/recognize/words.png")!!.use { input -> png.outputStream().use { input.copyTo(it) } }
        val data = offMain { RecognizeApi.RecognizeClient.recognizeAdvance(png.path) }!!
        val host = Robolectric.buildActivity(RecognizeActivity::class.java).setup().get()
        assertFalse(EventBus.getDefault().hasSubscriberForEvent(InputBoxDialogFragment.InputRetEvent::class.java))
        val sheet = WordRecognizeSelectSheetFragment.newInstance(data, false)
        sheet.show(host.supportFragmentManager, "sheet")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(EventBus.getDefault().hasSubscriberForEvent(InputBoxDialogFragment.InputRetEvent::class.java))

        val list = sheet.requireView().findViewById<RecyclerView>(R.id.rv_recognize_list)
        listOf("apple", "grape").forEach { word ->
            list.measure(1080, 1200)
            list.layout(0, 0, 1080, 1200)
            (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
                .first { it.findViewById<TextView>(R.id.tvText)?.text == word }.performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        }
        // the first picked word is edited in the input box
        sheet.requireView().findViewById<ViewGroup>(R.id.flex_selected_words).getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val input = sheet.childFragmentManager.findFragmentByTag("InputBoxDialogFragment") as InputBoxDialogFragment
        input.requireView().findViewById<AppCompatEditText>(R.id.etInputText).setText("apples")
        input.requireView().findViewById<View>(R.id.tvConfirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        sheet.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals(listOf(listOf(SelectedCharItem("apples"), SelectedCharItem("grape"))), posted.lists)
    }
}
