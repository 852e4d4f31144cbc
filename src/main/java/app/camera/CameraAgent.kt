/*
 * Declares the steps a caller drives on a camera, open, preview, stop, close and photo, plus size
 * queries; implementations report progress as integer state codes through CameraStateListener,
 * with codes defined by each implementation.
 */
package app.camera

import android.graphics.SurfaceTexture
import model.CameraSize

interface CameraAgent {

    fun setStateListener(stateListener: CameraStateListener?)

    fun setCameraId(cameraId: Int)

    fun openCamera(cameraId: Int)

    fun closeCamera()

    fun startPreview(surfaceTexture: SurfaceTexture?)

    fun stopPreview()

    /** The next still frame goes to [surfaceTexture], sized to the picture size. */
    fun takePhoto(surfaceTexture: SurfaceTexture?)

    fun clearPreviewTexture(surfaceTexture: SurfaceTexture?)

    fun isBackCamera(): Boolean

    fun getPreviewSize(): CameraSize?

    fun getPictureSize(): CameraSize?

    fun getSupportedPreviewSizes(): List<CameraSize>

    fun getSupportedPictureSizes(): List<CameraSize>

    interface CameraStateListener {
        // oldState is the code held before the change; ex carries the failure, if any.
        fun onCameraStateChanged(oldState: Int, state: Int, ex: Exception? = null)
    }
}
