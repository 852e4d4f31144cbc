/*
 * End-to-end Robolectric tests that start on a word list, take a page photo from the album or the
 * shutter, recognize it, pick and edit words, and add them to the list. The helpers chain
 * together: openWordList stores a list and opens it; openCamera presses its camera button;
 * pickFromAlbum drives the media picker and the system picker it starts; recognizeIntent reads and
 * checks the activity the word list then starts. The pick, tap and shown helpers drive the result
 * RecyclerView. setUp clears the app scope, the stub server and its request log, resets the day's
 * recognition counter, and registers the cameras. CameraScreensTest reuses the companion's
 * addCameras, openCamera and shoot.
 */
package recognize

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.Looper
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solravio.lib.base.R.id.toast_text
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.AppScope
import app.dictation.RecognizeCounter
import app.dictation.check.WordsAdapter
import app.di.provide.GCameraNgin
import camera.fragment.CameraFragment
import com.solravio.lib.base.eventbus.PhotoEvt
import com.solravio.lib.camera.view.GRenderView
import com.solravio.module.dictation.data.model.GEvent
import com.solravio.module.dictation.module.recognize.RecognizeActivity
import com.solravio.module.dictation.module.word.WordsActivity
import dictation.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.StreamConfigurationMapBuilder
import picker.MediaPickerActivity
import settings.AppSettings
import support.StubServer
import support.offMain
import support.resetAppScope
import support.waitUntil
import java.io.File
import java.lang.ref.WeakReference
import java.time.Duration

/** Issue 9: a photo of a page, from the album or the shutter, recognized, picked from, added to the word list. */
@RunWith(RobolectricTestRunner::class)
class PhotoRecognizeTest {

    @Before
    fun setUp() {
        resetAppScope()
        StubServer.use()
        StubServer.reset()
        // Every test starts from the default count. The failure test expects 2 while nothing is
        // used, and the third-recognition test counts down from it.
        RecognizeCounter.current = RecognizeCounter.CounterState.createDefault()
        addCameras()
    }

    @Test
    fun anAlbumPhotoIsRecognizedAndTwoPickedWordsOneEditedAreAdded() {
        val words = openWordList()
        // The calls run inside out: the camera opens first, then the album pick, then the started
        // recognition intent is read and launched.
        val recognize = recognizeActivity(words, pickFromAlbum(words, openCamera(words)))
        val list = recognize.findViewById<RecyclerView>(R.id.recognize_result_list)
        // The adapter may not exist yet, so a missing adapter counts as 0 items.
        waitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        // These four words, in this order, are what the stub server returns for the bundled image.
        assertEquals(listOf("apple", "banana", "cherry", "grape"), shown(list))
        pick(list, "apple")
        pick(list, "cherry")
        val picked = recognize.findViewById<ViewGroup>(R.id.selection_flex_layout)
        (0 until picked.childCount).map { picked.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvText).text == "cherry" }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // On this screen the input box is in the activity's fragment manager. The older sheet uses
        // its child manager instead.
        val box = recognize.supportFragmentManager.findFragmentByTag("InputBoxDialogFragment")!!.requireView()
        box.findViewById<AppCompatEditText>(R.id.etInputText).setText("cherries")
        box.findViewById<View>(R.id.tvConfirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        recognize.findViewById<View>(R.id.selection_confirm).performClick()
        // Adding to the word list completes asynchronously, so the test waits for both words to
        // arrive.
        waitUntil { words.adapter().getWords().size == 2 }
        // Compared as a set: only the words are checked, not their order, and "cherry" must have
        // become "cherries".
        assertEquals(setOf("apple", "cherries"), words.adapter().getWords().map { it.text }.toSet())
        // Picking and editing must not trigger a second recognition request.
        assertEquals(1, StubServer.requests("/ocr/advance").size)
    }

    @Test
    fun aRecreatedRecognitionScreenShowsItsWordsAgain() {
        val words = openWordList()
        // The controller is kept, rather than get(), so the activity can be recreated below.
        val recognize = Robolectric.buildActivity(RecognizeActivity::class.java,
            recognizeIntent(words, pickFromAlbum(words, openCamera(words)))).setup()
        waitUntil { (recognize.get().findViewById<RecyclerView>(R.id.recognize_result_list).adapter?.itemCount ?: 0) > 0 }
        // After recreation the list has to fill again before it is read.
        recognize.recreate()
        val list = recognize.get().findViewById<RecyclerView>(R.id.recognize_result_list)
        waitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        assertEquals(listOf("apple", "banana", "cherry", "grape"), shown(list))
    }

    @Test
    fun theThirdRecognitionOfADayUsesTheGeneralPath() {
        val words = openWordList()
        val intent = recognizeIntent(words, pickFromAlbum(words, openCamera(words)))
        // One intent is reused for three separate activities, each a fresh recognition.
        repeat(3) { n ->
            val recognize = Robolectric.buildActivity(RecognizeActivity::class.java, intent).setup().get()
            val list = recognize.findViewById<RecyclerView>(R.id.recognize_result_list)
            // Each run lowers the count by one: 1, 0, then -1 for n = 0, 1, 2. The wait also keeps
            // the runs from overlapping.
            waitUntil { (list.adapter?.itemCount ?: 0) > 0 && RecognizeCounter.current!!.count == 1 - n }
        }
        // The first two runs used the advance path and the third used the general one.
        assertEquals(2, StubServer.requests("/ocr/advance").size)
        assertEquals(1, StubServer.requests("/ocr/general").size)
    }

    @Test
    fun theShutterSavesThePhotoAndSendsItToTheWordList() {
        val words = openWordList()
        val photo = shoot(words, openCamera(words))
        // The shutter's result reaches the word list as a started activity carrying the PhotoEvt.
        // nextStartedActivity consumes that start.
        val evt = shadowOf(words).nextStartedActivity.getParcelableExtra<PhotoEvt>("args_photo_evt")!!
        assertEquals(photo, File(evt.uri!!.path!!))
        // the camera closed and the word list is back
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(words.supportFragmentManager.fragments.none { it is CameraFragment })
    }

    @Test
    fun cancellingTheCameraReturnsToTheListWithNothingToRecognize() {
        val words = openWordList()
        openCamera(words).requireView().findViewById<View>(R.id.ivCancel).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(words.supportFragmentManager.fragments.none { it is CameraFragment })
        // Cancelling must start no activity at all.
        assertNull(shadowOf(words).nextStartedActivity)
    }

    @Test
    fun anUnreachableServiceShowsTheFailureAndKeepsTheDaysCount() {
        val words = openWordList()
        val intent = recognizeIntent(words, pickFromAlbum(words, openCamera(words)))
        // The intent is taken first, then the service is pointed at an address where nothing
        // answers, so only the recognition request fails.
        AppSettings.serviceUrl = "http://127.0.0.1:9/"
        val recognize = Robolectric.buildActivity(RecognizeActivity::class.java, intent).setup().get()
        // the failure shows, and the progress overlay is gone again (each reaches the main thread by its own post)
        waitUntil {
            // The toast and the overlay change arrive through separate posts, so both are checked
            // in one condition.
            ShadowToast.getLatestToast()?.view?.findViewById<TextView>(toast_text)?.text == "识别失败，请重试" &&
                recognize.findViewById<View>(R.id.progressLayout).visibility == View.GONE
        }
        // A failed request leaves the day's count at its default.
        assertEquals(2, RecognizeCounter.current!!.count)
    }

    @Test
    fun removingAnEarlierPickedWordKeepsTheOneBeingPicked() {
        val words = openWordList()
        val recognize = recognizeActivity(words, pickFromAlbum(words, openCamera(words)))
        val list = recognize.findViewById<RecyclerView>(R.id.recognize_result_list)
        waitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        pick(list, "apple")
        // "cherry" is tapped, and within its second "apple" is removed and "grape" tapped
        tap(list, "cherry")
        val picked = recognize.findViewById<ViewGroup>(R.id.selection_flex_layout)
        // Only "apple" was kept, so child 0 is its chip, and its remove button drops it.
        picked.getChildAt(0).findViewById<View>(R.id.ivRemove).performClick()
        pick(list, "grape")
        // A single chip must remain, with the pending word and the one tapped within its second
        // joined by a space.
        assertEquals(listOf("cherry grape"), (0 until picked.childCount).map {
            picked.getChildAt(it).findViewById<TextView>(R.id.tvText).text.toString() })
    }

    private fun WordsActivity.adapter() = findViewById<RecyclerView>(R.id.recyclerView).adapter as WordsAdapter

    private fun openWordList(): WordsActivity {
        // Kind 1 is the kind SpeakTest uses for its English list, and recognizeIntent expects
        // args_is_chinese to be false for it.
        val list = GEvent().apply { kind = 1; title = "Unit 3"; time = System.currentTimeMillis() }
        // The insert returns the new row id, which is stored on the event before it is passed to
        // the activity.
        list.eventId = offMain { AppScope.eventDao().insert(list) }
        return Robolectric.buildActivity(WordsActivity::class.java, Intent().putExtra("args_event", list)).setup().get()
    }

    private fun pickFromAlbum(activity: FragmentActivity, camera: CameraFragment): Uri {
        val png = File(activity.cacheDir, "words.png")
        javaClass.getResourceAsStream("/recognize/words.png")!!.use { input -> png.outputStream().use { input.copyTo(it) } }
        camera.requireView().findViewById<View>(R.id.ivAlbum).performClick()
        // The album button starts MediaPickerActivity for a result. The started intent is consumed
        // here and reused when the result is delivered.
        val toPicker = shadowOf(activity).nextStartedActivityForResult.intent
        val picker = Robolectric.buildActivity(MediaPickerActivity::class.java, toPicker).setup().get()
        val toSystem = shadowOf(picker).nextStartedActivityForResult.intent
        // The picker gets the system picker's result first, so it can set its own result intent
        // before that intent is read on the next line.
        shadowOf(picker).receiveResult(toSystem, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        shadowOf(activity).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        // The same Uri is returned so recognizeIntent can match it against the PhotoEvt's.
        return Uri.fromFile(png)
    }

    private fun recognizeIntent(words: WordsActivity, photo: Uri): Intent {
        // Each call consumes one started activity, so it must be called once per recognition
        // start.
        val intent = shadowOf(words).nextStartedActivity
        assertEquals(RecognizeActivity::class.java.name, intent.component!!.className)
        assertEquals(photo, intent.getParcelableExtra<PhotoEvt>("args_photo_evt")!!.uri)
        // The default is true, so a missing extra fails this check.
        assertEquals(false, intent.getBooleanExtra("args_is_chinese", true))
        return intent
    }

    private fun recognizeActivity(words: WordsActivity, photo: Uri): RecognizeActivity =
        Robolectric.buildActivity(RecognizeActivity::class.java, recognizeIntent(words, photo)).setup().get()

    /** The recognized words that the sheet shows, in order. */
    private fun shown(list: RecyclerView): List<String> {
        // Only laid-out rows have view holders. Rows without one are dropped by mapNotNull.
        list.measure(1080, 1200)
        list.layout(0, 0, 1080, 1200)
        return (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)
            ?.itemView?.findViewById<TextView>(R.id.tvText)?.text?.toString() }
    }

    /** Taps a recognized word, then waits out the second after which the pending word is kept. */
    private fun pick(list: RecyclerView, text: String) {
        tap(list, text)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
    }

    private fun tap(list: RecyclerView, text: String) {
        // shown is called for its layout side effect, so the rows exist before they are searched.
        shown(list)
        (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
            .first { it.findViewById<TextView>(R.id.tvText)?.text == text }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    companion object {
        /** A back camera ("0") and a front one ("1"), as camera2 reports them. */
        fun addCameras() {
            val context = RuntimeEnvironment.getApplication()
            // The permissions are granted up front so the camera and album screens can open
            // without asking.
            shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            listOf("0" to CameraCharacteristics.LENS_FACING_BACK, "1" to CameraCharacteristics.LENS_FACING_FRONT).forEach { (id, facing) ->
                val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
                shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing)
                // Both the default output format and the BLOB format offer 1440×1080.
                shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                    StreamConfigurationMapBuilder.newBuilder().addOutputSize(Size(1440, 1080))
                        .addOutputSize(0x21 /* BLOB, what JPEG is stored as */, Size(1440, 1080)).build())
                shadowOf(manager).addCamera(id, characteristics)
            }
        }

        /** The word list's camera button: the camera fragment, once the camera is ready and its bars are shown. */
        fun openCamera(activity: FragmentActivity): CameraFragment {
            activity.findViewById<View>(R.id.ivCamera).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // single() fails if the button added no camera fragment or more than one.
            val camera = activity.supportFragmentManager.fragments.filterIsInstance<CameraFragment>().single()
            waitUntil { camera.view?.findViewById<View>(R.id.cameraBottomBar) != null }
            return camera
        }

        /**
         * The shutter, with GRenderView's GL callbacks driven here: no GL surface and no camera frame
         * come by themselves. The still frame is announced on the photo texture as the camera would.
         */
        fun shoot(activity: Activity, camera: CameraFragment): File {
            // Files already present are recorded so the new photo can be found by difference.
            val before = photos()
            val renderView = camera.requireView().findViewById<GRenderView>(R.id.renderView)
            renderView.onSurfaceCreated(null, null)
            renderView.onSurfaceChanged(null, 1080, 1440)
            camera.requireView().findViewById<View>(R.id.vShutter).performClick()
            // The photo texture is read after the shutter click. The !! fails the test if it is
            // still null.
            val photoTexture = (camera.cameraNgin as GCameraNgin).renderComponent.getTakePhotoSurfaceTexture()!!
            // SurfaceTexture's private static postEventFromNative is the platform path that
            // delivers frame-available callbacks. It is called by reflection with a WeakReference
            // to the texture.
            SurfaceTexture::class.java.getDeclaredMethod("postEventFromNative", WeakReference::class.java)
                .apply { isAccessible = true }.invoke(null, WeakReference(photoTexture))
            // Each poll draws a frame by hand until a new .jpg appears.
            waitUntil { renderView.onDrawFrame(null); photos().size > before.size }
            // Exactly one new photo file is expected.
            val photo = (photos() - before).single()
            // a JPEG
            assertEquals(listOf(0xFF, 0xD8), photo.readBytes().take(2).map { it.toInt() and 0xFF })
            return photo
        }

        /**
         * listFiles returns null when the directory is missing, and orEmpty turns that into no
         * photos.
         */
        private fun photos(): Set<File> = app.util.DeviceUtil.imageDir.listFiles().orEmpty().filter { it.name.endsWith(".jpg") }.toSet()
    }
}
