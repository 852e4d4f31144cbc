/*
 * Robolectric tests that open the camera screen, the camera settings screen, both camera agents
 * and the older word-picking sheet directly, then check what each produces. A Posted subscriber on
 * the default EventBus collects the PhotoEvt and ArrayList posts the screens make, and it is
 * registered in setUp and unregistered in tearDown. Each test starts from a reset app scope, the
 * stub server, and the two camera2 cameras that PhotoRecognizeTest.addCameras registers. The
 * shutter test reuses PhotoRecognizeTest.shoot. The camera tests treat the fragment's bottom bar
 * appearing as the sign that the screen is ready.
 */
package recognize

import android.content.Context
import android.content.Intent
import android.hardware.Camera
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import aliyun.api.RecognizeApi
import app.camera.Camera1Agent
import app.camera.Camera2Agent
import app.camera.CameraAgent
import app.di.provide.GCameraNgin
import app.dictation.WordRecognizeSelectSheetFragment
import app.inputbox.InputBoxDialogFragment
import camera.fragment.CameraFragment
import com.solravio.lib.base.eventbus.PhotoEvt
import com.solravio.lib.camera.view.GRenderView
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
import org.robolectric.shadows.ShadowCamera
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
        /**
         * Photos are kept in posting order, so a test can require exactly one post by comparing
         * against a one-item list.
         */
        val photos = mutableListOf<PhotoEvt>()
        val lists = mutableListOf<List<*>>()
        @Subscribe fun onPhoto(evt: PhotoEvt) { photos += evt }
        /**
         * EventBus matches subscribers by the runtime class of the event, so this catches
         * ArrayList posts (and subclasses) but not other List types.
         */
        @Subscribe fun onList(list: ArrayList<*>) { lists += list }
    }

    /**
     * JUnit makes a new test-class instance per test method, so every test gets an empty Posted.
     */
    private val posted = Posted()

    @Before
    fun setUp() {
        // The app scope is reset before the stub server and cameras are set up, so nothing cached
        // from an earlier test reaches them.
        resetAppScope()
        StubServer.use()
        addCameras()
        EventBus.getDefault().register(posted)
    }

    @After
    fun tearDown() = EventBus.getDefault().unregister(posted)

    @Test
    fun theCameraActivityTakesAPhotoForItsCaller() {
        // The extra is the same one the recreate test passes, and marks which caller the photo is
        // taken for.
        val activity = Robolectric.buildActivity(CameraActivity::class.java,
            Intent().putExtra("args_from_module", "module_dictation")).setup().get()
        // The cast fails the test if no fragment carries this tag.
        val camera = activity.supportFragmentManager.findFragmentByTag("CameraActivity") as CameraFragment
        // Camera setup finishes asynchronously, so the test polls until the bottom bar exists
        // rather than idling once.
        waitUntil { camera.view?.findViewById<View>(R.id.cameraBottomBar) != null }
        val photo = shoot(activity, camera)
        // The posted Uri's path is turned back into a File, so exactly one PhotoEvt must point at
        // the file the shutter wrote.
        assertEquals(listOf(photo), posted.photos.map { File(it.uri!!.path!!) })
    }

    @Test
    fun theCameraChosenInTheSettingsIsTheOneTheCameraOpens() {
        val settings = Robolectric.buildActivity(CameraSettingsActivity::class.java).setup().get()
        val facings = settings.findViewById<HorScrollCenterView>(R.id.llSettings)
        // The labels are read in child order, which fixes which index the click below selects.
        assertEquals(listOf("前置摄像头", "后置摄像头"), (0 until facings.childCount).map { (facings.getChildAt(it) as TextView).text })
        // Clicking the first child is expected to store facing 0 once the main looper has run the
        // work the click posted.
        facings.getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, AppSettings.cameraFacing)

        // with a front camera only, the camera screen gets ready only if it opens the front one
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE) as CameraManager
        // addCameras made "0" the back camera and "1" the front one, so only the front camera is
        // left here. The facing of 0 stored above carries into this new activity.
        shadowOf(manager).removeCamera("0")
        val activity = Robolectric.buildActivity(CameraActivity::class.java).setup().get()
        val camera = activity.supportFragmentManager.findFragmentByTag("CameraActivity") as CameraFragment
        // There is no assert: if the screen never becomes ready, waitUntil fails the test.
        waitUntil { camera.view?.findViewById<View>(R.id.cameraBottomBar) != null }
    }

    @Test
    fun theCameraAgentsTellTheBackCameraAndReportAFailedOpen() {
        // android.hardware.Camera's cameras: a back one and a front one
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        // These ShadowCamera entries describe the android.hardware.Camera API. The camera2 cameras
        // come from setUp.
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        // Both agents run the same open/close sequence, and each gets its own state list.
        listOf(Camera1Agent(), Camera2Agent()).forEach { agent ->
            val states = agent.states()
            // 0 opens the front camera, 1 the back one
            listOf(0 to false, 1 to true).forEach { (id, back) ->
                agent.openCamera(id)
                // The listener may report from another thread, so the test polls the last reported
                // state (2) before reading the facing.
                waitUntil { states.lastOrNull() == 2 }
                assertEquals(back, agent.isBackCamera())
                agent.closeCamera()
                // Waiting for state 5 after each close keeps the next open from overlapping the
                // previous camera.
                waitUntil { states.lastOrNull() == 5 }
            }
        }
        // with no front camera, opening it fails, and the listener hears of it
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE) as CameraManager
        // Removing camera2's "1" leaves no front camera, so an open of id 0, which per the comment
        // above asks for the front one, has nothing to open.
        shadowOf(manager).removeCamera("1")
        val agent = Camera2Agent()
        val states = agent.states()
        agent.openCamera(0)
        waitUntil { states.isNotEmpty() }
        // The whole record must be the single state 6, with no state reported before it.
        assertEquals(listOf(6), states)
    }

    private fun CameraAgent.states(): MutableList<Int> {
        // The list is synchronized because the listener can add to it while the test thread polls
        // it.
        val states = java.util.Collections.synchronizedList(mutableListOf<Int>())
        setStateListener(object : CameraAgent.CameraStateListener {
            // Only the new state is recorded. The old state and any exception are dropped.
            override fun onCameraStateChanged(oldState: Int, state: Int, ex: Exception?) { states += state }
        })
        // The live list is returned, so callers see states as they arrive.
        return states
    }

    @Test
    fun theCameraAndItsSettingsKeepTheirScreenWhenRecreated() {
        // recreate() destroys the activity and builds it again, and the fragment must still be
        // found under the same tag and reach ready.
        val camera = Robolectric.buildActivity(CameraActivity::class.java,
            Intent().putExtra("args_from_module", "module_dictation")).setup().recreate().get()
        val fragment = camera.supportFragmentManager.findFragmentByTag("CameraActivity") as CameraFragment
        waitUntil { fragment.view?.findViewById<View>(R.id.cameraBottomBar) != null }

        val settings = Robolectric.buildActivity(CameraSettingsActivity::class.java).setup().recreate().get()
        shadowOf(Looper.getMainLooper()).idle()
        val facings = settings.findViewById<HorScrollCenterView>(R.id.llSettings)
        // The recreated settings screen must still list both facings.
        assertEquals(2, facings.childCount)
    }

    @Test
    fun aSlowDragOverTheFacingsScrollsThem() {
        val settings = Robolectric.buildActivity(CameraSettingsActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val facings = settings.findViewById<HorScrollCenterView>(R.id.llSettings)
        // Child 1 is the second label in the order asserted in the settings test.
        val back = facings.getChildAt(1)
        val start = facings.scrollX
        // the back camera is chosen; the finger goes down on its name and moves right, 2 px at a time
        val x = (back.left + back.width / 2 - start).toFloat()
        val y = (back.top + back.height / 2).toFloat()
        facings.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        (1..40).forEach { facings.dispatchTouchEvent(MotionEvent.obtain(0, it * 16L, MotionEvent.ACTION_MOVE, x + 2 * it, y, 0)) }
        // The UP comes 16 ms after the last move (40 × 16 + 16 = 656) at the drag's end, x + 80 =
        // x + 40 × 2.
        facings.dispatchTouchEvent(MotionEvent.obtain(0, 656, MotionEvent.ACTION_UP, x + 80, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
        // the strip moved under the finger, and the front camera, now in the middle, is chosen
        assertTrue(facings.scrollX < start)
        assertEquals(0, AppSettings.cameraFacing)
    }

    @Test
    fun thePreviewFollowsTheSurfaceSize() {
        val activity = Robolectric.buildActivity(CameraActivity::class.java).setup().get()
        val camera = activity.supportFragmentManager.findFragmentByTag("CameraActivity") as CameraFragment
        waitUntil { camera.view?.findViewById<View>(R.id.cameraBottomBar) != null }
        val renderView = camera.requireView().findViewById<GRenderView>(R.id.renderView)
        // The render component is reached through the concrete GCameraNgin, so the cast fails if
        // the fragment holds another engine.
        val render = (camera.cameraNgin as GCameraNgin).renderComponent
        // Robolectric has no GL surface, so the GLSurfaceView-style callbacks are called by hand
        // with null GL and config.
        renderView.onSurfaceCreated(null, null)
        renderView.onSurfaceChanged(null, 1080, 1440)
        // Each rendered frame must take the latest surface size, first 1080×1440 and then 720×960
        // after the resize.
        assertEquals(1080 to 1440, render.renderFrame()!!.first!!.let { it.width to it.height })
        renderView.onSurfaceChanged(null, 720, 960)
        assertEquals(720 to 960, render.renderFrame()!!.first!!.let { it.width to it.height })
    }

    @Test
    fun theOlderSheetPostsThePickedWordsWithTheirEdits() {
        val png = File(RuntimeEnvironment.getApplication().cacheDir, "words.png")
        // The bundled test image is copied into the cache dir so it has a file path. The !! fails
        // the test if the resource is missing.
        javaClass.getResourceAsStream("/recognize/words.png")!!.use { input -> png.outputStream().use { input.copyTo(it) } }
        // The recognition call runs off the main thread and is answered by the stub server. A null
        // result fails the test.
        val data = offMain { RecognizeApi.RecognizeClient.recognizeAdvance(png.path) }!!
        val host = Robolectric.buildActivity(RecognizeActivity::class.java).setup().get()
        // Before the sheet shows, nothing listens for InputRetEvent. The next assert requires that
        // showing the sheet adds a subscriber.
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
            // The clock moves 1100 ms, past the second after which a pending pick is kept, so each
            // word becomes its own pick.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        }
        // the first picked word is edited in the input box
        sheet.requireView().findViewById<ViewGroup>(R.id.flex_selected_words).getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The older sheet opens the input box in its own child fragment manager, not the
        // activity's.
        val input = sheet.childFragmentManager.findFragmentByTag("InputBoxDialogFragment") as InputBoxDialogFragment
        input.requireView().findViewById<AppCompatEditText>(R.id.etInputText).setText("apples")
        input.requireView().findViewById<View>(R.id.tvConfirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        sheet.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        // Exactly one list must be posted, with the edit replacing "apple" in place and the pick
        // order kept.
        assertEquals(listOf(listOf(SelectedCharItem("apples"), SelectedCharItem("grape"))), posted.lists)
    }
}
