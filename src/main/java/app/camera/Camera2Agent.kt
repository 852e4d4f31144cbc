/*
 * Runs one camera through the Camera2 API behind the CameraAgent interface, using an integer state
 * machine that the listener is told about on every change. Each public operation is launched on
 * CameraAgentFactory.executor and holds the mutex while it checks the current state and acts, so
 * operations run one at a time. openCamera must come first: it resolves a facing index to a system
 * camera id, opens the device, then picks preview and picture sizes. startPreview binds a
 * SurfaceTexture and starts a repeating request, stopPreview and closeCamera tear it down, and
 * takePhoto runs one still capture into a caller's texture. Device and session callbacks arrive on
 * a dedicated handler thread.
 */
package app.camera

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import camera.util.CameraUtil
import com.solravio.lib.base.BaseApp
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.Semaphore
import model.CameraSize
import app.util.Logger

/**
 * 摄像头Agent基础实现类V2
 */
class Camera2Agent : CameraAgent {

    companion object {
        /**
         * Used as the log tag and as the prefix of the callback thread's name.
         */
        const val TAG = "GCamera2Agent"
    }

    /**
     * Set in onOpened and cleared on disconnect or error; closeCamera closes it but leaves the
     * reference in place until the next open replaces it.
     */
    private var cameraDevice: CameraDevice? = null
    private var cameraManager: CameraManager? = null
    /**
     * Preview output wrapping the caller's SurfaceTexture; built in setSurfaceTexture and released
     * in closeCamera or when a new texture is bound.
     */
    private var surface: Surface? = null

    /**
     * The one active session, either the preview session or the photo session, whichever was
     * configured last.
     */
    private var captureSession: CameraCaptureSession? = null
    private var previewRequestBuilder: CaptureRequest.Builder? = null
    private var pictureRequestBuilder: CaptureRequest.Builder? = null

    /**
     * Kept with the width and height the size helpers chose; the public getters hand out swapped
     * copies.
     */
    private var previewSize: CameraSize? = null
    private var pictureSize: CameraSize? = null
    /**
     * Fed to the CameraUtil size pickers when the camera is opened.
     */
    private var displayRotation = 0
    /**
     * Cache keyed by facing index (0 front, 1 back) holding the system id string and its
     * characteristics; filled on first lookup and reused on later opens.
     */
    private val cameraInfoMap = mutableMapOf<Int, Pair<String, CameraCharacteristics>>()
    /**
     * Facing index of the open device, set only in onOpened before the sizes are chosen, so the
     * size lookups read the new facing.
     */
    private var cameraId: Int = 0

    // 0 idle, 1 opened, 2 sizes set, 3 previewing, 4 preview stopped, 5 closed, 6 error
    private var state = 0
    private var stateListener: CameraAgent.CameraStateListener? = null

    /**
     * Its thread is started at construction; every device, session and capture callback runs
     * there, never on the executor.
     */
    private val callbackHandler: Handler = Handler(HandlerThread("${TAG}_callback").apply { start() }.looper)
    /**
     * Held across each whole operation, including the blocking wait in openCameraInner, so an
     * operation launched later waits until the open has finished.
     */
    private val mutex = Mutex()

    /**
     * Stores only the display rotation; the facing is chosen by the argument to openCamera.
     */
    override fun setCameraId(rotation: Int) {
        this.displayRotation = rotation
    }

    override fun clearPreviewTexture(surfaceTexture: SurfaceTexture?) {
    }

    override fun setStateListener(listener: CameraAgent.CameraStateListener?) {
        this.stateListener = listener
    }

    /**
     * Returns at once; the work runs later. It is accepted only from idle (0) or closed (5), so
     * after an error (6) the camera cannot be reopened through this path.
     */
    override fun openCamera(cameraId: Int) {
        CameraAgentFactory.executor.launch {
            mutex.withLock {
                Logger.info(TAG, "openCamera start")
                if (state != 0 && state != 5) {
                    Logger.error(TAG, "openCamera error, state = $state")
                } else {
                    // A disabled camera goes straight to error without asking the camera service.
                    if (CameraUtil.isCameraDisabled()) {
                        updateState(6)
                        return@launch
                    }

                    // Suspends the coroutine until the device reports opened, disconnected or
                    // error; on success the state goes 1 then 2.
                    openCameraInner(cameraId)
                }
                Logger.info(TAG, "openCamera end")
            }
        }
    }

    /**
     * A null texture is refused before any coroutine is launched, and the state is left unchanged.
     */
    override fun startPreview(surfaceTexture: SurfaceTexture?) {
        if (surfaceTexture == null) {
            Logger.error("GCamera1Agent", "setSurfaceTexture() with surfaceTexture == null")
            return
        }

        // Launches its own coroutine, separate from the one below; both wait for the mutex.
        setSurfaceTexture(surfaceTexture)
        CameraAgentFactory.executor.launch {
            mutex.withLock {
                // Previewing (3) is not accepted, so a second startPreview while previewing is
                // refused and only logged.
                if (state != 1 && state != 2 && state != 4) {
                    Logger.error(TAG, "startPreview error, state = $state")
                    return@launch
                }
                if (surface == null) {
                    Logger.error(TAG, "startPreview error, surface not set, state = $state")
                    return@launch
                }
                // The old session is closed first so its repeating request stops before the new
                // session is requested.
                closeCaptureSession()
                runCreatePreviewSession()

                // Marked previewing as soon as the session is requested; a later configure failure
                // is only logged and does not change this state.
                updateState(3)
            }
        }
    }

    /**
     * Accepted from opened, sizes set or previewing; the surface is kept so a later startPreview
     * can reuse it.
     */
    override fun stopPreview() {
        CameraAgentFactory.executor.launch {
            mutex.withLock {
                if (state != 1 && state != 2 && state != 3) {
                    Logger.error(TAG, "stopPreview error, state = $state")
                    return@launch
                }
                closeCaptureSession()
                updateState(4)
            }
        }
    }

    /**
     * No state check here: it needs only a picture size and an open device, and it does nothing
     * when the texture is null.
     */
    override fun takePhoto(surfaceTexture: SurfaceTexture?) {
        CameraAgentFactory.executor.launch {
            mutex.withLock {
                val size = pictureSize ?: return@launch Logger.error(TAG, "pictureSize == null")
                if (surfaceTexture != null) {
                    // The texture buffer is sized to the picture size, for example 4000x3000 when
                    // that size was chosen.
                    surfaceTexture.setDefaultBufferSize(size.width, size.height)
                    val bufferSurface = Surface(surfaceTexture)
                    pictureRequestBuilder = cameraDevice?.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE)
                    pictureRequestBuilder?.addTarget(bufferSurface)
                    // The new session has only the photo surface, so it takes the place of any
                    // preview session; captureSession is pointed at it once it is configured, so a
                    // later closeCaptureSession closes it.
                    cameraDevice?.createCaptureSession(
                        listOf(bufferSurface), object : CameraCaptureSession.StateCallback() {
                            override fun onConfigureFailed(session: CameraCaptureSession) {
                                Logger.error(TAG, "Take photo onConfigureFailed()")
                            }

                            override fun onConfigured(session: CameraCaptureSession) {
                                captureSession = session
                                // One capture is sent; completion and failure are only logged, and
                                // the image goes to the texture's consumer.
                                pictureRequestBuilder?.let { builder ->
                                    session.capture(
                                        builder.build(), object : CameraCaptureSession.CaptureCallback() {

                                            override fun onCaptureCompleted(
                                                session: CameraCaptureSession,
                                                request: CaptureRequest,
                                                result: TotalCaptureResult
                                            ) {
                                                Logger.error(TAG, "Take photo onCaptureCompleted()")
                                            }

                                            override fun onCaptureFailed(
                                                session: CameraCaptureSession,
                                                request: CaptureRequest,
                                                failure: CaptureFailure
                                            ) {
                                                Logger.error(TAG, "Take photo onCaptureFailed()")
                                            }
                                        }, callbackHandler
                                    )
                                }
                            }
                        }, callbackHandler
                    )
                }
            }
        }
    }

    /**
     * Accepted from opened, sizes set or stopped, but not while previewing (3), so stopPreview
     * must come first.
     */
    override fun closeCamera() {
        CameraAgentFactory.executor.launch {
            mutex.withLock {
                if (state != 1 && state != 2 && state != 4) {
                    Logger.error(TAG, "closeCamera error, state = $state")
                    return@launch
                }
                closeCaptureSession()
                // The preview surface is released, so the next startPreview needs a texture to be
                // bound again.
                surface?.release()
                surface = null
                cameraDevice?.close()
                updateState(5)
            }
        }
    }

    // width and height are swapped in the returned copy
    override fun getPreviewSize(): CameraSize? = previewSize?.let { CameraSize(it.height, it.width) }

    /**
     * Swapped copy, in the same way as getPreviewSize.
     */
    override fun getPictureSize(): CameraSize? = pictureSize?.let { CameraSize(it.height, it.width) }


    /**
     * Reads the cached characteristics of the current facing; before that facing has been looked
     * up the map has no entry and the list is empty.
     */
    override fun getSupportedPreviewSizes(): List<CameraSize> {
        return (cameraInfoMap[cameraId]?.second?.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP))
            ?.getOutputSizes(SurfaceTexture::class.java)
            ?.map { CameraSize(it.width, it.height) }
            ?: listOf()
    }

    /**
     * JPEG output sizes, used as picture candidates and also passed to the preview size picker.
     */
    override fun getSupportedPictureSizes(): List<CameraSize> {
        return (cameraInfoMap[cameraId]?.second?.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP))
            ?.getOutputSizes(ImageFormat.JPEG)
            ?.map { CameraSize(it.width, it.height) }
            ?: listOf()
    }

    // cameraId follows getCameraIdForFacing: 0 front, 1 back.
    override fun isBackCamera(): Boolean = (cameraId == 1)

    /**
     * Any exception is logged and swallowed; if stopRepeating or close throws, the field keeps its
     * old session.
     */
    private fun closeCaptureSession() {
        try {
            captureSession?.stopRepeating()
            captureSession?.close()
            captureSession = null
        } catch (e: Exception) {
            Logger.exception(e)
        }
    }

    /**
     * Try to find Camera's real id of the facing that provide by camera-api.
     */
    private fun getCameraIdForFacing(cameraId: Int): String {
        // Stays empty when no checked id matches; the map then has no entry for this facing.
        var id = ""
        // A cached facing skips the camera service query entirely.
        if (cameraInfoMap.containsKey(cameraId)) {
            id = cameraInfoMap[cameraId]?.first ?: ""
        } else {
            cameraManager?.let { cm ->
                // only the first two ids reported by the camera service are checked
                cm.cameraIdList?.take(2)?.forEach { camId ->
                    cameraManager
                        ?.getCameraCharacteristics(camId)
                        ?.let { characteristic ->
                            val lensFacing = characteristic.get(CameraCharacteristics.LENS_FACING)
                            // If both checked ids share the wanted facing, the later one
                            // overwrites the earlier. For example, with ids "0" back and "1"
                            // front, index 0 resolves to "1".
                            if ((lensFacing == CameraCharacteristics.LENS_FACING_FRONT && cameraId == 0)
                                || (lensFacing == CameraCharacteristics.LENS_FACING_BACK && cameraId == 1)
                            ) {
                                cameraInfoMap[cameraId] = Pair(camId, characteristic)
                                id = camId
                            }
                        }
                }
            }
        }
        return id
    }

    /**
     * The caller must already hold camera permission; the lint check is suppressed here.
     */
    @SuppressLint("MissingPermission")
    private fun openCameraInner(cameraId: Int) {
        Logger.debug(TAG, "openCameraInner start")

        // Starts with no permits, so acquire below blocks until exactly one callback or the catch
        // block releases it. Because callbacks run on the handler thread, blocking the executor
        // coroutine here does not hold them up.
        val latch = Semaphore(0)
        // The manager is fetched again on every open.
        cameraManager = BaseApp.app.getSystemService(Context.CAMERA_SERVICE) as CameraManager?
        cameraManager?.run {
            try {
                this.openCamera(getCameraIdForFacing(cameraId), object : CameraDevice.StateCallback() {
                    override fun onOpened(camera: CameraDevice) {
                        cameraDevice = camera
                        this@Camera2Agent.cameraId = cameraId
                        updateState(if (cameraManager != null) 1 else 6)
                        // Needs state 1 from the line above; it moves the state to 2, so the
                        // listener sees 0 or 5, then 1, then 2.
                        setupCameraSizes()

                        Logger.debug(TAG, "openCameraInner -> onOpened")
                        latch.release()
                    }

                    // Disconnection is treated like an error: the device is closed and the agent
                    // ends in state 6.
                    override fun onDisconnected(camera: CameraDevice) {
                        camera.close()
                        cameraDevice = null
                        updateState(6)

                        Logger.debug(TAG, "openCameraInner -> onDisconnected")
                        latch.release()
                    }

                    override fun onError(camera: CameraDevice, error: Int) {
                        camera.close()
                        cameraDevice = null
                        updateState(6)

                        Logger.debug(TAG, "openCameraInner -> onError, error = $error")
                        latch.release()
                    }
                }, callbackHandler)
            } catch (e: Exception) {
                // A failed open (no lens of that facing, access denied, service error) ends in
                // error (6), as onError does, so the listener hears of it.
                updateState(6, e)
                latch.release()
                Logger.debug(TAG, "openCameraInner end -> Exception, e = $e")
            }
        }
        latch.acquire()
        Logger.debug(TAG, "openCameraInner end")
    }

    /**
     * The listener gets the old state, the new state and any exception before the field changes,
     * on whichever thread made the call: executor or callback handler.
     */
    private fun updateState(state: Int, e: Exception? = null) {
        stateListener?.onCameraStateChanged(this.state, state, e)
        this.state = state
    }

    /**
     * Accepted in states 1, 2 or 4. A new preview request builder is made on each call, so targets
     * from an older surface do not build up on it.
     */
    private fun setSurfaceTexture(surfaceTexture: SurfaceTexture) {
        CameraAgentFactory.executor.launch {
            mutex.withLock {
                Logger.debug(TAG, "setSurfaceTexture start")
                when (state) {
                    1, 2, 4 -> {
                        previewRequestBuilder = cameraDevice?.createCaptureRequest(CameraDevice.TEMPLATE_RECORD)

                        // A missing preview size is only logged; the surface is still made with
                        // the texture's current buffer size.
                        previewSize?.let { previewSize ->
                            surfaceTexture.setDefaultBufferSize(previewSize.width, previewSize.height)
                        } ?: Logger.error(TAG, "Preview size is null")

                        // bind preview view with new SurfaceTexture; the previous Surface is
                        // released first
                        surface?.release()
                        surface = Surface(surfaceTexture)

                        // bind preview request and preview surface
                        surface?.let { previewRequestBuilder?.addTarget(it) }
                    }
                    else -> Logger.error(TAG, "setSurfaceTexture error, state = $state")
                }

                Logger.debug(TAG, "setSurfaceTexture end")
            }
        }
    }

    // pick preview and picture sizes for the current rotation
    private fun setupCameraSizes() {
        when (state) {
            1, 4 -> {
                val optPreviewSize = CameraUtil.optPreviewSizeByPreview(
                    displayRotation,
                    getSupportedPreviewSizes(),
                    getSupportedPictureSizes()
                )
                val optPictureSize = CameraUtil.optPictureSizeByPreview(
                    displayRotation,
                    getSupportedPictureSizes(),
                    optPreviewSize
                )
                this.previewSize = optPreviewSize
                this.pictureSize = optPictureSize

                Logger.debug(TAG, "optPreviewSize = $optPreviewSize, optPictureSize = $optPictureSize")
                updateState(2)
            }

            else -> Logger.error(TAG, "setupCameraSizes error, state = $state")
        }
    }

    /**
     * Does nothing when either the surface or the device is null, in which case no session is
     * created.
     */
    private fun runCreatePreviewSession() {
        surface?.let { surface ->
            cameraDevice?.let { cameraDevice ->
                cameraDevice.createCaptureSession(
                    listOf(surface),
                    object : CameraCaptureSession.StateCallback() {
                        // Auto-focus and auto-exposure are set on the shared builder before the
                        // repeating request is built from it.
                        override fun onConfigured(session: CameraCaptureSession) {
                            captureSession = session
                            previewRequestBuilder?.set(
                                CaptureRequest.CONTROL_AF_MODE,
                                CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO
                            )
                            previewRequestBuilder?.set(
                                CaptureRequest.CONTROL_AE_MODE,
                                CameraMetadata.CONTROL_AE_MODE_ON
                            )
                            previewRequestBuilder?.let {
                                captureSession?.setRepeatingRequest(
                                    it.build(),
                                    object : CameraCaptureSession.CaptureCallback() {
                                        override fun onCaptureCompleted(
                                            session: CameraCaptureSession,
                                            request: CaptureRequest,
                                            result: TotalCaptureResult
                                        ) {
                                        }

                                        override fun onCaptureStarted(
                                            session: CameraCaptureSession,
                                            request: CaptureRequest,
                                            timestamp: Long,
                                            frameNumber: Long
                                        ) {
                                        }

                                        // Lost buffers and failed frames are only logged; the
                                        // repeating request keeps running.
                                        override fun onCaptureBufferLost(
                                            session: CameraCaptureSession,
                                            request: CaptureRequest,
                                            target: Surface,
                                            frameNumber: Long
                                        ) {
                                            Logger.debug(TAG, "onCaptureBufferLost call")
                                        }

                                        override fun onCaptureFailed(
                                            session: CameraCaptureSession,
                                            request: CaptureRequest,
                                            failure: CaptureFailure
                                        ) {
                                            Logger.debug(TAG, "onCaptureFailed call")
                                        }
                                    }, callbackHandler
                                )
                                Logger.debug(TAG, "previewSession.setRepeatingRequest call")
                            }
                        }

                        // Configure failure is only logged, so the state stays 3 with no repeating
                        // request running.
                        override fun onConfigureFailed(session: CameraCaptureSession) {
                            Logger.debug(TAG, "setRepeatingRequest onConfigureFailed")
                        }
                    }, callbackHandler
                )
            }
        }
    }
}
