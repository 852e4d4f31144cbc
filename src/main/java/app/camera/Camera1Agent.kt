/*
 * Drives a device camera through the android.hardware.Camera API, running each open, preview, stop
 * and close step as a task on the shared CameraAgentFactory executor. An integer state gates each
 * step: opening sets 1 and then, through setupCameraSizes in the same task, 2; startPreview needs
 * 2 or 4 and sets 3; stopPreview sets 4; closeCamera sets 5; a failed open sets 6. Every change
 * goes through updateState, and the size getters read the parameters cached at open time.
 */
package app.camera

import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.hardware.Camera.CameraInfo
import android.os.Build
import android.view.Surface
import android.view.WindowManager
import camera.util.CameraUtil
import com.solravio.lib.base.BaseApp
import app.util.Logger
import model.CameraSize

class Camera1Agent : CameraAgent {

    /**
     * the camera's parameter
     */
    private var parameters: Camera.Parameters? = null

    /**
     * the api Camera
     */
    private var camera: Camera? = null

    /**
     * Set through setCameraId and used only to choose sizes, while openCamera picks the lens from
     * its own argument.
     */
    private var cameraId = 0
    /**
     * Recorded only after Camera.open succeeds; drives the orientation lookup and isBackCamera.
     */
    private var openedCameraId = 0

    // 0 init, 1 opened, 2 configured, 3 preview, 4 stopped, 5 closed, 6 camera disabled
    private var state = 0
    /**
     * May be null, in which case state changes are only stored.
     */
    private var stateListener: CameraAgent.CameraStateListener? = null

    override fun setStateListener(stateListener: CameraAgent.CameraStateListener?) {
        this.stateListener = stateListener
    }

    override fun setCameraId(cameraId: Int) {
        this.cameraId = cameraId
    }

    override fun openCamera(cameraId: Int) {
        CameraAgentFactory.executor.launch {
            if (CameraUtil.isCameraDisabled()) {
                updateState(6)
                return@launch
            }
            // Only a fresh (0) or closed (5) agent may open; once the state is 6, every later open
            // is refused here.
            if (state != 0 && state != 5) {
                Logger.e(TAG, "openCamera error, state = $state")
                return@launch
            }

            // Open throws when the camera is in use or the service fails; that is reported as
            // disabled (6).
            camera = try {
                Camera.open(findCameraIndex(cameraId))
            } catch (e: RuntimeException) {
                updateState(6, e)
                return@launch
            }
            openedCameraId = cameraId
            camera?.setDisplayOrientation(calculateDisplayOrientation())
            parameters = camera?.parameters
            // A null camera is reported as 6, and setupCameraSizes then refuses to run because the
            // state is not 1 or 4.
            updateState(if (camera != null) 1 else 6)
            setupCameraSizes()
        }
    }

    override fun startPreview(surfaceTexture: SurfaceTexture?) {
        if (surfaceTexture == null) {
            Logger.e(TAG, "setSurfaceTexture() with surfaceTexture == null")
            return
        }

        // The texture task is submitted before the start-preview task and is skipped, with a log,
        // unless the state is 1, 2 or 4.
        applyPreviewTexture(surfaceTexture)

        CameraAgentFactory.executor.launch {
            Logger.i(TAG, "startPreview call")
            if (state != 2 && state != 4) {
                Logger.e(TAG, "startPreview error, state = $state")
                return@launch
            }
            camera?.startPreview()
            updateState(3)
        }
    }

    override fun stopPreview() {
        CameraAgentFactory.executor.launch {
            if (state != 1 && state != 2 && state != 3) {
                Logger.e(TAG, "stopPreview error, state = $state")
                return@launch
            }
            camera?.stopPreview()
            updateState(4)
        }
    }

    override fun closeCamera() {
        CameraAgentFactory.executor.launch {
            // A previewing camera (3) is not closed here; stopPreview must run first to reach 4.
            if (state != 1 && state != 2 && state != 4) {
                Logger.e(TAG, "closeCamera error, state = $state")
                return@launch
            }
            camera?.release()
            updateState(5)
        }
    }

    /** The android.hardware.Camera agent has no still-frame path; the photo is the camera2 agent's. */
    override fun takePhoto(surfaceTexture: SurfaceTexture?) {
        Logger.e(TAG, "takePhoto is not supported by the Camera1 agent")
    }

    override fun clearPreviewTexture(surfaceTexture: SurfaceTexture?) {

    }

    override fun isBackCamera(): Boolean {
        // openedCameraId follows findCameraIndex: 0 front, 1 back.
        return openedCameraId == 1
    }

    override fun getPreviewSize(): CameraSize? {
        parameters?.previewSize?.let {
            // Height comes first and width second, unlike the supported-size lists; a 1920x1080
            // preview becomes CameraSize(1080, 1920).
            return CameraSize(it.height, it.width)
        }
        return null
    }

    override fun getPictureSize(): CameraSize? {
        parameters?.pictureSize?.let {
            return CameraSize(it.height, it.width)
        }
        return null
    }

    override fun getSupportedPreviewSizes(): List<CameraSize> {
        val sizes = parameters?.supportedPreviewSizes
        return if (sizes == null) {
            emptyList()
        } else {
            sizes.map { CameraSize(it.width, it.height) }
        }
    }

    override fun getSupportedPictureSizes(): List<CameraSize> {
        val sizes = parameters?.supportedPictureSizes
        return if (sizes == null) {
            emptyList()
        } else {
            sizes.map { CameraSize(it.width, it.height) }
        }
    }

    private fun applyPreviewTexture(surfaceTexture: SurfaceTexture) {
        CameraAgentFactory.executor.launch {
            if (state != 1 && state != 2 && state != 4) {
                Logger.e(TAG, "setSurfaceTexture error, state = $state")
                return@launch
            }
            camera?.setPreviewTexture(surfaceTexture)
        }
    }

    /**
     * Called inside the open task right after the state becomes 1. CameraUtil picks a preview size
     * from both supported lists, then a picture size to match it; both go to the camera in one
     * parameters write, and the state becomes 2.
     */
    private fun setupCameraSizes() {
        if (state != 1 && state != 4) {
            Logger.e(TAG, "setupCameraSizes error, state = $state")
            return
        }
        val optPreviewSize = CameraUtil.optPreviewSizeByPreview(cameraId, getSupportedPreviewSizes(), getSupportedPictureSizes())
        val optPictureSize = CameraUtil.optPictureSizeByPreview(cameraId, getSupportedPictureSizes(), optPreviewSize)
        parameters?.setPreviewSize(optPreviewSize.width, optPreviewSize.height)
        parameters?.setPictureSize(optPictureSize.width, optPictureSize.height)
        camera?.parameters = parameters
        Logger.i(TAG, "optPreviewSize = $optPreviewSize, optPictureSize = $optPictureSize")
        updateState(2)
    }

    private fun calculateDisplayOrientation(): Int {
        val model = Build.MODEL.uppercase()
        // these Huawei models need the orientation computed from the camera info
        val fixCameraOrientation = (Build.MANUFACTURER.equals("huawei", true) &&
                (  model.contains("RLI-AN00") || model.contains("RLI-N29")
                || model.contains("TAH-AN00") || model.contains("TAH-N29")
                ))
        val degrees : Int
        // Android Q and later and the listed models derive degrees from the lens mounting and the
        // current display rotation; other devices get a fixed 90.
        if (fixCameraOrientation || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val displayDegrees : Int
            val cameraInfo = CameraInfo()
            Camera.getCameraInfo(findCameraIndex(openedCameraId), cameraInfo)
            val rotation = (BaseApp.app
                    .getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                    .defaultDisplay
                    .rotation
            displayDegrees = when (rotation) {
                Surface.ROTATION_0 -> 0
                Surface.ROTATION_90 -> 90
                Surface.ROTATION_180 -> 180
                Surface.ROTATION_270 -> 270
                else -> 90
            }
            // Front lenses are mirrored, so the sum is negated: front orientation 270 with display
            // 0 gives (360 - 270) % 360 = 90, and back orientation 90 with display 90 gives (90 -
            // 90 + 360) % 360 = 0.
            degrees = if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
                (360 - (cameraInfo.orientation + displayDegrees) % 360) % 360
            } else {
                (cameraInfo.orientation - displayDegrees + 360) % 360
            }
        } else {
            degrees = 90
        }
        Logger.d(TAG, "setDisplayOrientation degrees=$degrees")
        return degrees
    }

    /**
     * Returns the first front-facing index for 0 and the first back-facing index for 1; any other
     * id, or no match, falls back to 0. With back at index 0 and front at 1, id 0 returns 1.
     */
    private fun findCameraIndex(cameraId: Int): Int {
        val count = Camera.getNumberOfCameras()
        val cameraInfo = CameraInfo()
        for (i in 0 until count) {
            Camera.getCameraInfo(i, cameraInfo)
            when {
                cameraId == 0
                        && cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT ->
                    return i
                cameraId == 1
                        && cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK ->
                    return i
            }
        }
        return 0
    }

    /**
     * The listener is called before the field changes, so its oldState is the previous code.
     */
    fun updateState(newState: Int, ex: Exception? = null) {
        stateListener?.onCameraStateChanged(state, newState, ex)
        state = newState
    }

    companion object {
        const val TAG = "GCamera1Agent"
    }
}
