/*
 * Picks camera picture and preview sizes from the sizes a device supports, and reports whether
 * device policy disables the camera. Each chooser falls back in steps: an exact width/height ratio
 * match, then the nearest ratio, then a last resort, logging which step won. Because sortedWith is
 * stable, sorting by area and then by ratio distance makes ratio the main key and larger area the
 * tie-break.
 */
package camera.util

import android.app.admin.DevicePolicyManager
import android.content.Context
import app.util.DeviceUtil
import app.util.Logger
import model.CameraSize
import com.solravio.lib.base.BaseApp
import kotlin.math.abs

object CameraUtil {

    const val TAG = "GCameraUtil"

    //图片尺寸长边上限
    const val MAX_PIC_DIMENSION = 4000
    /**
     * Minimum short side for a picture and maximum width for a preview, in pixels.
     */
    const val PREVIEW_SHORT_SIDE = 1080
    const val PREVIEW_LONG_SIDE = 1080
    const val RATIO_TOLERANCE = 0.02

    /**
     * 相机是否被禁用
     */
    fun isCameraDisabled(): Boolean {
        // A failed policy query, or a missing class, reports the camera as disabled rather than
        // available.
        return try {
            val manager = BaseApp.app().getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
            // A null admin asks whether any active admin disables the camera.
            manager.getCameraDisabled(null)
        } catch (e: Exception) {
            Logger.logError(e)
            true
        } catch (e: NoClassDefFoundError) {
            Logger.logError(e)
            true
        }
    }

    /**
     * 获取比例值
     */
    fun getRatioValue(type: Int): Float {
        var ratio = 3f / 4f
        // Types 0 to 3 map to 3:4, 1:1, 9:16 and the device aspect ratio, and any other value
        // keeps the 3:4 default.
        when (type) {
            0 -> ratio = 3f / 4f
            1 -> ratio = 1f
            2 -> ratio = 9f / 16f
            3 -> ratio = DeviceUtil.aspectRatio
        }
        return ratio //转化成相机方向的宽高比 竖排
    }

    /**
     * 获取图片尺寸
     * 优先按面积从大到小找与预览比例一致且尺寸合适的尺寸
     * 再找比例最接近且尺寸合适的尺寸
     * 都找不到则取第一个
     * @param ratioType 当前选择的比例类型
     * @param supportPicSize 支持的图片尺寸
     * @param prevSize 当前机型最适合的预览尺寸
     * @return 最优图片尺寸
     */
    fun optPictureSizeByPreview(ratioType: Int, supportPicSize: List<CameraSize>, prevSize: CameraSize): CameraSize {
        getRatioValue(ratioType)
        // For a 1440x1080 preview this is about 1.333, and the first pass needs a picture ratio
        // equal to it as a float.
        val viewSizeRatio = prevSize.width.toFloat() / prevSize.height  //转化成相机方向的宽高比 竖排

        //找比例与预览一致的最大尺寸
        var optPictureSize = supportPicSize.sortedWith(AreaReverseComparator())
            .firstOrNull { maxOf(it.height, it.width) <= MAX_PIC_DIMENSION && minOf(it.height, it.width) >= PREVIEW_SHORT_SIDE && viewSizeRatio.compareTo(it.width.toFloat() / it.height.toFloat()) == 0 }
        // The first pass takes the largest-area size whose long side is at most 4000 and short
        // side at least 1080. For a 1440x1080 preview, 4608x3456 fails the long-side cap and
        // 4000x3000 wins.
        if (optPictureSize != null) {
            Logger.log(TAG, "optPreviewSize 1: ${optPictureSize.height} * ${optPictureSize.width}")
            return optPictureSize
        }
        //找不到比例一致的，取比例最接近且大小合适的
        optPictureSize = supportPicSize.sortedWith(AreaOrderComparator()).sortedWith(RatioDiffComparator(viewSizeRatio))
            .firstOrNull { maxOf(it.height, it.width) <= MAX_PIC_DIMENSION && minOf(it.height, it.width) >= PREVIEW_SHORT_SIDE }
        // The second pass keeps the same size limits and picks the nearest ratio, with larger area
        // first among equal gaps.
        if (optPictureSize != null) {
            Logger.log(TAG, "optPreviewSize 2: ${optPictureSize.height} * ${optPictureSize.width}")
            return optPictureSize
        }
        //都找不到就取第一个
        optPictureSize = supportPicSize.first()
        // The last resort ignores all limits, and an empty supportPicSize makes first() throw
        // NoSuchElementException.
        Logger.log(TAG, "optPreviewSize 3: ${optPictureSize.height} * ${optPictureSize.width}")

        return optPictureSize
    }

    /**
     * 获取最优选的预览图片
     * 优先用当前比例的
     * 其次选择最接近的比例
     * 最后取与最大图片比例最接近的预览
     */
    fun optPreviewSizeByPreview(ratioType: Int, supportPrevSize: List<CameraSize>, supportPicSize: List<CameraSize>): CameraSize {
        val targetRatio = getRatioValue(ratioType)
        val picRefSize = supportPicSize.maxByOrNull { it.width * it.height }
        // This is the ratio of the largest-area picture, used only in the last step, and an empty
        // picture list falls back to 3/4.
        val picRefRatio = picRefSize?.width?.div(picRefSize.height.toFloat()) ?: (3f / 4f)
        //相同比例的预览
        var optPreviewSize: CameraSize? = supportPrevSize.firstOrNull { targetRatio.compareTo(it.width.toFloat() / it.height) == 0 && it.width <= PREVIEW_SHORT_SIDE }
        if (optPreviewSize != null) {
            Logger.log(TAG, "optPreviewSize 1: ${optPreviewSize.height} * ${optPreviewSize.width}")
            return optPreviewSize
        }
        //差不多的预览
        optPreviewSize = supportPrevSize.firstOrNull { abs(targetRatio - it.width.toFloat() / it.height) <= RATIO_TOLERANCE && it.width <= PREVIEW_SHORT_SIDE }
        if (optPreviewSize != null) {
            Logger.log(TAG, "optPreviewSize 2: ${optPreviewSize.height} * ${optPreviewSize.width}")
            return optPreviewSize
        }
        //拿个比较符合的图片
        optPreviewSize = supportPrevSize.sortedWith(AreaSortComparator()).sortedWith(RatioRefDiffComparator(picRefRatio)).first()
        Logger.log(TAG, "optPreviewSize 3: ${optPreviewSize.height} * ${optPreviewSize.width}")
        return optPreviewSize
    }

    /**
     * Orders sizes by the absolute distance of width/height from the target, nearest first. A null
     * argument throws NullPointerException.
     */
    class RatioDiffComparator(private val targetRatio: Float) : Comparator<CameraSize> {
        override fun compare(lhs: CameraSize?, rhs: CameraSize?): Int {
            val cp1 = abs(targetRatio - lhs!!.width.toFloat() / lhs.height.toFloat())
            val cp2 = abs(targetRatio - rhs!!.width.toFloat() / rhs.height.toFloat())
            return cp1.compareTo(cp2)
        }
    }

    //更符合预览尺寸排序
    class RatioRefDiffComparator(private val refRatio: Float) : Comparator<CameraSize> {
        override fun compare(lhs: CameraSize?, rhs: CameraSize?): Int {
            val cp1 = abs(refRatio - lhs!!.width.toFloat() / lhs.height.toFloat())
            val cp2 = abs(refRatio - rhs!!.width.toFloat() / rhs.height.toFloat())
            return cp1.compareTo(cp2)
        }
    }

    //面积从大到小
    class AreaReverseComparator : Comparator<CameraSize> {
        /**
         * Comparing rhs area against lhs area gives descending order, so 4000x3000 sorts before
         * 1920x1080.
         */
        override fun compare(lhs: CameraSize?, rhs: CameraSize?): Int {
            return (rhs!!.height * rhs.width).compareTo(lhs!!.height * lhs.width)
        }
    }

    //面积从大到小
    class AreaOrderComparator : Comparator<CameraSize> {
        override fun compare(lhs: CameraSize?, rhs: CameraSize?): Int {
            return (rhs!!.height * rhs.width).compareTo(lhs!!.height * lhs.width)
        }
    }

    //面积从大到小
    class AreaSortComparator : Comparator<CameraSize> {
        override fun compare(lhs: CameraSize?, rhs: CameraSize?): Int {
            return (rhs!!.height * rhs.width).compareTo(lhs!!.height * lhs.width)
        }
    }
}
