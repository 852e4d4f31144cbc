/*
 * Paints characters from an AliRecoData result onto a canvas shown in a PhotoView, and lets the
 * user pick characters by dragging across them. Work queued on the executor at construction loads
 * colors, sizes each word's and character's box and font, then attaches tap and drag listeners.
 * Drag points are mapped through the inverse of rotationMatrix into recognition space to hit-test
 * character boxes. Picked characters are highlighted, then repainted in the brush color once the
 * gesture commits. Each draw concatenates rotationMatrix onto the canvas and invalidates the
 * PhotoView on the main dispatcher.
 */
package app.dictation

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import com.solravio.lib.api.aliyun.model.AliRecoData
import com.solravio.lib.base.widgets.photoview.PhotoView
import app.widget.OnViewDragInterceptListener
import app.executor.GExecutor
import app.util.CharClassifier
import app.util.DeviceUtil
import app.util.Logger
import app.res.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class RecognizeDrawer(
    private val photoView: PhotoView,
    private val recognizeRet: AliRecoData,
    private val canvas: Canvas?,
) {
    private val executor = GExecutor.getInstance(TAG)

    /**
     * Maps recognition space (width by height) onto the original image (orgWidth by orgHeight).
     * Both calls pre-concatenate, so a point is first shifted to centre the recognized frame, then
     * rotated by angle about the original centre. For orgWidth 1000 and width 800 the shift on x
     * is 100.
     */
    private val rotationMatrix by lazy {
        val matrix = Matrix()
        val orgRect = RectF(0f, 0f, recognizeRet.orgWidth.toFloat(), recognizeRet.orgHeight.toFloat())
        val retRect = RectF(0f, 0f, recognizeRet.width.toFloat(), recognizeRet.height.toFloat())
        Logger.log(TAG, "recognizeRet.angle = ${recognizeRet.angle}, orgRect = $orgRect, retRect = $retRect, canvas.width = ${canvas?.width}, canvas.height = ${canvas?.height}")
        matrix.reset()
        matrix.preRotate(
            recognizeRet.angle.toFloat(),
            (recognizeRet.orgWidth / 2).toFloat(),
            (recognizeRet.orgHeight / 2).toFloat()
        )
        matrix.preTranslate(
            ((recognizeRet.orgWidth - recognizeRet.width) / 2).toFloat(),
            ((recognizeRet.orgHeight - recognizeRet.height) / 2).toFloat()
        )
        matrix
    }

    /**
     * Maps original-image points back into recognition space, where the character rects live, for
     * hit-testing.
     */
    private val inverseMatrix: Matrix by lazy {
        Matrix().also {
            rotationMatrix.invert(it)
        }
    }

    // 状态
    private var listener: DictationListener? = null
    /**
     * Delayed commit scheduled by onSelectionCompleted; onDragStart cancels it.
     */
    private var job: Job? = null
    /**
     * Set only when a drag adds a character after the first one; it picks the delayed or the quick
     * commit path.
     */
    private var dragging = false
    /**
     * Characters picked in the current gesture, in pick order without duplicates; cleared by the
     * final commit draw.
     */
    private val selectedChars = mutableListOf<AliRecoData.AliRecoDataWordChar>()

    // 颜色
    private var brushColor = 0
    /**
     * selectedColor fills the in-progress highlight, while brushColor fills committed and full
     * redraws.
     */
    private var selectedColor = 0
    private var textColor = 0

    // 画笔
    private val fillPaint = Paint().apply {
        isAntiAlias = true
        isDither = false
        style = Paint.Style.FILL_AND_STROKE
    }
    private val textPaint = Paint().apply {
        isAntiAlias = true
        isDither = false
    }

    companion object {
        const val TAG = "RecognizeDrawer"
    }

    init {
        // Listeners are attached only after layoutWords has set every rect, so hit tests run
        // against laid-out boxes.
        executor.launch {
            loadColors()
            layoutWords()
            setupListeners()
        }
    }

    private fun loadColors() {
        brushColor = DeviceUtil.getColor(R.color.P3)
        selectedColor = DeviceUtil.getColor(R.color.C3)
        textColor = DeviceUtil.getColor(R.color.z3)
    }

    private fun setupListeners() {
        // 点击事件处理
        photoView.setOnViewTapListener { _, x, y ->
            listener?.onEnd()
        }

        // 拖拽事件处理
        photoView.setOnViewDragInterceptListener(object : OnViewDragInterceptListener {
            // The release point is tested too, then the collected selection goes to commit.
            override fun onDragEnd(x: Float, y: Float) {
                selectCharAt(x, y) { dragging = true }
                onSelectionCompleted()
            }

            // Each newly crossed character marks the gesture as a drag.
            override fun onDrag(x: Float, y: Float) {
                selectCharAt(x, y) { dragging = true }
            }

            // Returns whether a character lies under the start point, so a gesture starting off
            // every character reports false.
            override fun onDragStart(x: Float, y: Float): Boolean {
                dragging = false
                // Stops a still-pending one-second commit left by the previous gesture.
                job?.takeUnless { it.isCancelled }?.cancel()
                return selectCharAt(x, y)
            }
        })
    }

    private fun layoutWords() {
        // A vertical word's box swaps width and height.
        recognizeRet.words.forEach { word ->
            // 设置词和字符的边框
            word.rect.set(
                if (!isVerticalWord(word))
                    RectF(
                        Rect(
                            word.x,
                            word.y,
                            word.x + word.width,
                            word.y + word.height
                        )
                    )
                else
                    RectF(
                        Rect(
                            word.x,
                            word.y,
                            word.x + word.height,
                            word.y + word.width
                        )
                    )

            )

            // A character's height is the larger of the word's and its own, capped at twice its
            // smaller side. With word.height 50 and a character 15 wide and 20 high this gives
            // min(50, 30) = 30. Vertical words swap the sides the same way.
            word.chars.forEach { char ->
                char.rect.set(
                    if (!isVerticalWord(word))
                        RectF(
                            Rect(
                                char.x,
                                char.y,
                                char.x + char.w,
                                char.y +
                                        min(
                                            max(word.height, char.h),
                                            min(char.w, char.h) * 2,
                                        ),
                            )
                        )
                    else
                        RectF(
                            Rect(
                                char.x,
                                char.y,
                                char.x + char.h,
                                char.y +
                                        min(
                                            max(word.width, char.w),
                                            min(char.w, char.h) * 2,
                                        ),
                            )
                        )
                )
            }

            // 计算词的最大可用字体尺寸
            val wordLength = getWordLength(word)
            // Starts at the word's thickness across the line and only ever shrinks.
            var maxFontSize = wordLength.toFloat()

            // 缩小字体尺寸，直到每个非标点字符都能放进自己的边框
            word.chars.filter { char ->
                char.text.toCharArray().none { CharClassifier.isPunctuation(it) }
            }.forEach { plainChar ->
                val boxSize = plainChar.rect.width()
                textPaint.textSize = maxFontSize
                // maxFontSize carries over between characters, so the word ends with the size that
                // fits its narrowest box. From 40 with a box 30 wide it drops by 2 until
                // measureText is at most 30. Punctuation is skipped here but still gets this size
                // below.
                while (textPaint.measureText(plainChar.text) > boxSize) {
                    maxFontSize -= 2f
                    textPaint.textSize = maxFontSize
                }
            }

            // 应用字体尺寸到所有字符
            word.chars.forEach { char ->
                char.fontSize = maxFontSize
            }
        }
    }

    /**
     * x and y are scaled as fractions of orgWidth and orgHeight, then mapped back into recognition
     * space. A later match overwrites an earlier one, so overlapping boxes resolve to the last in
     * word order. Returns null when no box holds the point.
     */
    fun findCharAt(x: Float, y: Float): AliRecoData.AliRecoDataWordChar? {
        val point = floatArrayOf(
            x * recognizeRet.orgWidth,
            y * recognizeRet.orgHeight
        )
        inverseMatrix.mapPoints(point)
        Logger.log(TAG, "photoView.displayRect = ${photoView.displayRect}")
        val invRectF = RectF(photoView.displayRect)
        inverseMatrix.mapRect(invRectF)
        var hit: AliRecoData.AliRecoDataWordChar? = null
        recognizeRet.forEachChar { char, _ ->
            if (char.rect.contains(point[0], point[1])) {
                hit = char
            }
        }
        return hit
    }

    private fun AliRecoData.forEachChar(
        action: (char: AliRecoData.AliRecoDataWordChar, word: AliRecoData.AliRecoDataWord) -> Unit
    ) {
        this.words.forEach { word ->
            word.chars.forEach { char ->
                action(char, word)
            }
        }
    }

    // 工具方法
    private fun getBaselineOffset(paint: Paint): Float {
        // Gives how far below the box centre the baseline must sit to centre the glyph block
        // vertically. With ascent -30 and descent 10, half height is 20 and the offset is 10.
        val fontMetrics = paint.fontMetrics
        val descent = fontMetrics.descent
        val halfHeight = (descent - fontMetrics.ascent) / 2
        return halfHeight - descent
    }

    private fun getWordLength(word: AliRecoData.AliRecoDataWord): Int {
        // Thickness across the text line: a horizontal word's height, a vertical word's width.
        return if (isVerticalWord(word))
            word.width
        else
            word.height
    }

    // 角度接近 90° 或 270° 的词按竖排处理
    private fun isVerticalWord(word: AliRecoData.AliRecoDataWord): Boolean {
        // Uses the absolute angle, so -90 and -270 also count as vertical.
        return (abs(word.angle) in 85..95) || (abs(word.angle) in 270..280)
    }

    // 选择逻辑
    private fun onSelectionCompleted() {
        executor.launch {
            if (selectedChars.isEmpty()) return@launch
            // When no character was added after the first, the commit waits one second in a job
            // that the next onDragStart can cancel. A multi-character drag notifies onStart at
            // once and commits after 200 ms.
            if (!dragging) {
                job = executor.launch {
                    delay(1000)
                    listener?.onStart()
                    requestDraw(commit = true, real = true)
                }
            } else {
                listener?.onStart()
                delay(200)
                requestDraw(commit = true, real = true)
            }
        }
    }

    // 绘制接口
    fun requestDraw(commit: Boolean = false, real: Boolean = false) {
        // Queued on the executor, so draws run in request order with layout and selection work.
        executor.launch {
            drawInner(commit, real)
        }
    }

    // 交互接口
    fun setSelectionListener(listener: DictationListener?) {
        this.listener = listener
    }

    /**
     * Returns true whenever a character is under the point, even one already picked. Only a new
     * character is appended, reported to the listener along with every selected text, and passed
     * to onCharFound. A highlight draw is requested either way.
     */
    private fun selectCharAt(x: Float, y: Float, onCharFound: (() -> Unit)? = null): Boolean {
        val found = findCharAt(x, y)
        if (found != null) {
            if (!selectedChars.contains(found)) {
                selectedChars.add(found)
                Logger.log(TAG, "点击了 \"${found.text}\"")
                listener?.onWordsRecognized(selectedChars.map { it.text })
                onCharFound?.invoke()
            }
            requestDraw(commit = true)
            return true
        }
        return false
    }

    private fun drawInner(commit: Boolean = false, real: Boolean = false) {
        canvas?.save()
        // Lets rects kept in recognition space land on the rotated image; save and restore stop
        // the matrix from stacking across draws.
        canvas?.concat(rotationMatrix)
        Logger.log(TAG, "After setMatrix(), width = ${canvas?.width}, height = ${canvas?.height}")

        when {
            // Final commit: picked characters are repainted in brushColor and the selection is
            // emptied for the next gesture.
            commit && real -> {
                // Walks a copy rather than the live list that selectCharAt appends to.
                selectedChars.toList().forEach { char ->
                    fillPaint.color = brushColor
                    canvas?.drawRoundRect(
                        char.rect,
                        8f,
                        8f,
                        fillPaint
                    )
                    textPaint.color = textColor
                    textPaint.textSize = char.fontSize
                    // Text starts at the box's left edge, vertically centred on the box.
                    canvas?.drawText(
                        char.text,
                        char.rect.left,
                        char.rect.centerY() + getBaselineOffset(textPaint),
                        textPaint
                    )
                }
                selectedChars.clear()
            }
            // Highlight only: the selection is kept so a later final commit can repaint it.
            commit -> {
                selectedChars.toList().forEach { char ->
                    fillPaint.color = selectedColor
                    canvas?.drawRoundRect(
                        char.rect,
                        8f,
                        8f,
                        fillPaint
                    )
                    textPaint.color = textColor
                    textPaint.textSize = char.fontSize
                    canvas?.drawText(
                        char.text,
                        char.rect.left,
                        char.rect.centerY() + getBaselineOffset(textPaint),
                        textPaint
                    )
                }
            }
            else -> {
                // With neither flag set, every recognized character is painted, not just the
                // selection.
                recognizeRet.forEachChar { char, _ ->
                    fillPaint.color = brushColor
                    canvas?.drawRoundRect(
                        char.rect,
                        8f,
                        8f,
                        fillPaint
                    )
                    textPaint.color = textColor
                    textPaint.textSize = char.fontSize
                    canvas?.drawText(
                        char.text,
                        char.rect.left,
                        char.rect.centerY() + getBaselineOffset(textPaint),
                        textPaint
                    )
                }
            }
        }
        canvas?.restore()
        // drawInner runs inside executor.launch, so the view redraw is sent to the main
        // dispatcher.
        GlobalScope.launch(Dispatchers.Main) {
            photoView.invalidate()
        }
    }
}
