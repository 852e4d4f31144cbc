/*
 * Hosts the camera screen. One RenderController is created in onCreate and reaches the views
 * inflated by this fragment through a wrapping context, while the fragment's lifecycle drives its
 * preview, pause and release. initViews asks for camera, audio and storage permissions: a refusal
 * finishes the host activity, and a grant registers the engine's callback and sizes the spacers
 * around the preview. The camera panel and bottom bar stay as ViewStubs until the engine reports
 * code 2, and the bottom bar then gets the album launcher. The launcher's result is turned into a
 * PhotoEvt posted on the default EventBus.
 */
package camera.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.di.provide.GCameraNgin
import app.di.provide.RenderControllerContext
import app.permission.PermissionRequester
import com.solravio.lib.base.BaseActivity
import org.greenrobot.eventbus.EventBus
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Route
import com.gyf.immersionbar.ImmersionBar
import com.solravio.lib.base.eventbus.PhotoEvt
import com.solravio.module.camera.views.CameraBottomBarView
import app.util.DeviceApiCompat
import app.util.DeviceUtil
import app.util.Logger
import app.di.provide.RenderController
import viewmodel.CameraViewModel
import java.io.File
import javax.inject.Inject

@Route(path = "/camera/router_fragment_camera")
class CameraFragment : BaseViewFragment() {

    /**
     * Read from the arguments in onCreate, empty when absent, and passed to the view model by
     * loadData.
     */
    private var fromModule: String = ""

    /**
     * Registered in onCreate because a result launcher must be registered before the fragment is
     * started; it is handed to the bottom bar once that bar is inflated.
     */
    private lateinit var albumLauncher: ActivityResultLauncher<Intent>

    private val viewModel: CameraViewModel by lazy {
        ViewModelProvider(this).get(CameraViewModel::class.java)
    }

    @Inject
    lateinit var cameraNgin: RenderController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment's one engine, which Hilt injected; its views get it through onGetLayoutInflater.
        cameraNgin = GCameraNgin()

        fromModule = arguments?.getString("args_from_module") ?: ""

        albumLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { handleAlbumResult(it) }
    }

    /**
     * Runs after onCreate, so cameraNgin is already set, and every view inflated from this
     * inflater gets a context that carries the engine.
     */
    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val inflater = super.onGetLayoutInflater(savedInstanceState)
        return inflater.cloneInContext(RenderControllerContext(inflater.context, cameraNgin))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_camera, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the engine when the fragment is destroyed; onPause and onResume only stop and
        // restart the preview.
        cameraNgin.release()
    }

    override fun onPause() {
        super.onPause()
        cameraNgin.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Restarts the preview each time the fragment comes back to the foreground, pairing with
        // onPause above.
        cameraNgin.startPreview()
    }

    /**
     * The subscription result is not kept, which is what the CheckResult suppression covers.
     */
    @SuppressLint("CheckResult")
    override fun initViews(rootView: View) {
        // The host activity is cast to BaseActivity for the requester, so this fragment has to be
        // shown inside one.
        PermissionRequester(activity as BaseActivity)
            .request(
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .subscribe { isPermissionGranted ->
                if (!isPermissionGranted) {
                    // With no activity attached there is nothing to finish, so the refusal is
                    // dropped.
                    activity?:return@subscribe
                    activity?.finish()
                } else {
                    // startEngine is called only here, so the stubs can only be inflated after
                    // permissions are granted.
                    startEngine()
                }
            }
    }

    override fun loadData() {
        viewModel.load(fromModule)
    }

    private fun startEngine() {
        cameraNgin.setErrorCallback { code, _, _ ->
            // code 2 from the engine lets the camera controls be inflated
            if (code == 2) {
                inflateViews()
            }
        }
        adjustLayoutHeights()
    }

    private fun adjustLayoutHeights() {
        // In portrait the top spacer is the notch plus the top bar, and the bottom spacer takes
        // what is left below a 4:3 preview that is screen width × 4 / 3 tall; for example, a
        // 1080×2400 screen with a 100 px notch and a 150 px bar gives a top of 250 and a bottom of
        // 2400 − 250 − 1440 = 710.
        if (DeviceUtil.isPortrait) {
            requireView().findViewById<View>(R.id.topBarSpace).layoutParams.height =
                ImmersionBar.getNotchHeight(this) + DeviceUtil.getDimenPixelSize(R.dimen.top_bar_height)
            requireView().findViewById<View>(R.id.bottomSpace).layoutParams.height = DeviceUtil.screenHeight -
                    requireView().findViewById<View>(R.id.topBarSpace).layoutParams.height -
                    DeviceUtil.screenWidth * 4 / 3
        } else {
            // In landscape the top spacer is only the notch, and the bottom spacer uses the same
            // formula with that smaller top.
            requireView().findViewById<View>(R.id.topBarSpace).layoutParams.height =
                ImmersionBar.getNotchHeight(this)
            requireView().findViewById<View>(R.id.bottomSpace).layoutParams.height = DeviceUtil.screenHeight -
                    requireView().findViewById<View>(R.id.topBarSpace).layoutParams.height -
                    DeviceUtil.screenWidth * 4 / 3
        }
    }

    private fun inflateViews() {
        // Each stub replaces itself with its layout; the bottom bar's root has to be a
        // CameraBottomBarView for this cast to hold.
        requireView().findViewById<ViewStub>(R.id.stubCameraPanel).inflate()
        val cameraBottomBar = requireView().findViewById<ViewStub>(R.id.stubBottomBar).inflate() as CameraBottomBarView
        cameraBottomBar.setAlbumLauncher(albumLauncher)
    }

    companion object {
        const val TAG = "CameraFragment"

        /**
         * Sits in the companion because it touches no fragment state; it only posts to EventBus,
         * so the subscribers of PhotoEvt receive the picked photo.
         */
        private fun handleAlbumResult(result: ActivityResult) {
            if (result.resultCode == Activity.RESULT_OK) {
                Logger.log(TAG, "it.keys = ${result.data?.extras?.keySet()?.joinToString()}")
                // A cancelled result, or one without extras, posts nothing.
                result.data?.extras?.also { extra ->
                    val imgUri = extra.getParcelableArrayList<Uri>("extra_result_selection_uris")
                    val imgPath = extra.getStringArrayList("extra_result_selection_paths")
                    Logger.log(
                        TAG,
                        "uri = ${imgUri?.joinToString()}, paths = ${imgPath?.joinToString()}"
                    )
                    // Only the first selected item is used, and nothing is posted when the Uri
                    // list is missing or empty, even if paths are present.
                    imgUri?.firstOrNull()?.also {
                        // On HarmonyOS at API 29 the event carries a file Uri built from the first
                        // path instead of the returned Uri, and if there is no path nothing is
                        // posted.
                        if (DeviceApiCompat.getIsHarmonyOsCached() && DeviceApiCompat.getIsSdk29()) {
                            imgPath?.firstOrNull()?.also { path ->
                                EventBus.getDefault().post(PhotoEvt(Uri.fromFile(File(path))))
                            }
                        } else {
                            EventBus.getDefault().post(PhotoEvt(it))
                        }
                    }
                }
            }
        }
    }
}
