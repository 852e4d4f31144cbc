/*
 * A bottom sheet that shows recognition results as a wrapping list of words and builds a second
 * list of words the user picks from it. Results come from the view model's LiveData once the view
 * is attached, and each one rebuilds the result adapter. Dragging across words or tapping them
 * joins the selected text into the selection adapter. Tapping a picked word opens an input dialog,
 * and its edit comes back through EventBus. Confirm posts the picked words as SelectedCharItem
 * objects and clears them. The view must sit under a parent that gives it a BottomSheetBehavior
 * and view-tree owners, because BottomSheetBehavior.from and the !! lookups throw otherwise.
 */
package com.solravio.module.dictation.module.recognize

import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.findViewTreeViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.solravio.lib.api.aliyun.model.AliRecoData
import com.solravio.module.dictation.common.view.FlexLayoutAdapterView
import com.solravio.module.dictation.module.adapter.RecognizeSelectionAdapter
import dictation.R
import ext.findActivity
import app.inputbox.InputBoxDialogFragment
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import recognize.SelectedCharItem
import app.touch.DragSelectTouchListener
import app.util.DeviceUtil
import app.recognize.RecognizeViewModel
import app.dictation.check.WordWrapAdapter

class RecognizeSelectionSheet @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Stays null until setupBehavior or setDraggable runs, so hideSheet and expandSheet do nothing
     * before then.
     */
    private var sheetBehavior: BottomSheetBehavior<FrameLayout>? = null
    /**
     * Replaced on every recognition result, and the drag listener always reads the current
     * instance.
     */
    private var resultAdapter: WordWrapAdapter? = null
    /**
     * Timer that clears a tap selection; each new tap cancels it, so only the latest timer fires.
     */
    private var pendingJob: Job? = null
    private var selectionAdapter: RecognizeSelectionAdapter? = null
    /**
     * Resolved on first access, which must come after attach, because the !! throws when no owner
     * is found in the view tree.
     */
    private val viewModelStoreOwner by lazy {
        findViewTreeViewModelStoreOwner()!!
    }

    private val lifecycleOwner by lazy {
        findViewTreeLifecycleOwner()!!
    }

    private val recognizeViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner).get(RecognizeViewModel::class.java)
    }

    init {
        initView()
    }

    fun hideSheet() {
        // The state is only written when it differs, so the behavior does not get a redundant
        // request.
        if (sheetBehavior?.state != BottomSheetBehavior.STATE_COLLAPSED) {
            sheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    fun expandSheet() {
        if (sheetBehavior?.state != BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    private fun initView() {
        // Inflating must come first because setupViews looks up the inflated children by id.
        inflate(context, R.layout.view_recognize_selection_sheet, this)
        setupViews()

        // 已附加到窗口时直接设置 BottomSheetBehavior 并监听识别结果
        if (ViewCompat.isAttachedToWindow(this)) {
            setupBehavior()
            observeRecognizeData()
        } else {
            // 尚未附加到窗口时，监听 attachedToWindow 事件
            addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    // The listener removes itself, so setup runs once even if the view is detached
                    // and attached again.
                    removeOnAttachStateChangeListener(this)
                    setupBehavior()
                    observeRecognizeData()
                }

                override fun onViewDetachedFromWindow(v: View) {}
            })
        }
    }

    // The edit box answers a picked word's edit through EventBus while the sheet is attached.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration lasts only while attached, so edits that arrive while detached are not
        // delivered.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        EventBus.getDefault().unregister(this)
        super.onDetachedFromWindow()
    }

    @Subscribe
    fun onSelectionModified(event: InputBoxDialogFragment.InputRetEvent) {
        // A null textAfter leaves the word unchanged.
        val newText = event.textAfter ?: return
        // index is the position that onItemClick passed to InputBoxDialogFragment.newInstance.
        selectionAdapter?.replaceWord(newText, event.index)
    }

    fun setDraggable(draggable: Boolean) {
        // This looks up the behavior itself, so it works before attach. setupBehavior later sets
        // isDraggable to false, so call this after attach for the value to stick.
        sheetBehavior = BottomSheetBehavior.from(this@RecognizeSelectionSheet)
        sheetBehavior?.isDraggable = draggable

    }

    private fun setupBehavior() {
        sheetBehavior = BottomSheetBehavior.from(this)
        sheetBehavior?.isHideable = false
        sheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        // Integer maths with width*4 done before /3, for example 2400 - 200 - 1080*4/3 (1440) - 20
        // = 740 px.
        sheetBehavior?.setPeekHeight(
            DeviceUtil.screenHeight - DeviceUtil.getDimenPixelSize(R.dimen.sheet_top_offset) - DeviceUtil.screenWidth * 4 /3 - 20
        )
        sheetBehavior?.isDraggable = false
    }

    private fun setupViews() {
        // Row direction with wrap makes words flow left to right and break onto new lines like
        // text.
        val layoutManager = FlexboxLayoutManager(findActivity(this)).apply {
            flexDirection = FlexDirection.ROW
            flexWrap = FlexWrap.WRAP
            justifyContent = JustifyContent.FLEX_START
            alignItems = AlignItems.FLEX_START
        }

        findViewById<RecyclerView>(R.id.recognize_result_list).apply {
            this.layoutManager = layoutManager
            this.isNestedScrollingEnabled = true

            addOnItemTouchListener(object : DragSelectTouchListener() {
                override fun onItemSelected(position: Int) {
                    // Each position the drag passes over toggles its selection.
                    resultAdapter?.toggleSelection(position)
                }

                override fun onSelectionEnd() {
                    resultAdapter?.let {
                        val selectedWrappers = it.selectedWrappers
                        if (selectedWrappers.isNotEmpty()) {
                            // Words are joined with no separator for no-space languages and with a
                            // space otherwise, for example "hello" and "world" give "hello world".
                            selectionAdapter?.addWord(
                                selectedWrappers.joinToString(
                                    if (recognizeViewModel.isNoSpaceLanguage()) {
                                        ""
                                    } else {
                                        " "
                                    }
                                ) { it.displayText })
                        }
                        // The highlight stays visible for 500 ms before it resets. This job is not
                        // stored, so it cannot be cancelled.
                        lifecycleOwner.lifecycleScope.launch {
                            delay(500)
                            resultAdapter?.resetSelection()
                        }
                    }
                }
            })
        }


        selectionAdapter = RecognizeSelectionAdapter(context)
        findViewById<FlexLayoutAdapterView>(R.id.selection_flex_layout).let {
            it.setAdapter(selectionAdapter!!)
            // Shows the empty hint whenever the adapter reports a change that leaves no words.
            selectionAdapter?.registerDataSetObserver(object : DataSetObserver() {
                override fun onChanged() {
                    if (selectionAdapter?.words.isNullOrEmpty()) {
                        findViewById<TextView>(R.id.selection_empty_hint)?.visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.selection_empty_hint)?.visibility = View.GONE
                    }
                }
            })
            it.setOnItemClickListener(object : FlexLayoutAdapterView.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    selectionAdapter?.let {
                        // position indexes words and goes to the dialog, which sends it back as
                        // the event index.
                        val item = it.words.get(position)
                        findActivity(this@RecognizeSelectionSheet)?.let { activity ->
                            InputBoxDialogFragment.newInstance(item, position)
                                .show(
                                    activity.supportFragmentManager,
                                    "InputBoxDialogFragment"
                                )
                        }
                    }
                }
            })
        }

        // Only a non-empty list is posted, but the picked words are cleared either way.
        findViewById<TextView>(R.id.selection_confirm).setOnClickListener { view ->
            selectionAdapter?.let {
                val chars = ArrayList<SelectedCharItem>()
                it.words.forEach {
                    chars.add(SelectedCharItem(it))
                }
                if (chars.isNotEmpty()) {
                    EventBus.getDefault().post(chars)
                }
                it.clear()
            }
        }
    }

    private fun observeRecognizeData() {
        // The callback runs only while the owner is at least started, and the observer is removed
        // when the owner is destroyed.
        recognizeViewModel.recognizeData.observe(lifecycleOwner) {
            onRecognizeData(it)
        }
    }

    private fun onRecognizeData(recognizeData: AliRecoData) {
        // 通过 findViewTreeLifecycleOwner() 获取的 LifecycleOwner 来获取 coroutine scope
        resultAdapter = WordWrapAdapter(context, recognizeData, recognizeViewModel.isNoSpaceLanguage())
        resultAdapter?.setOnItemClickListener {
            // Cancelling first means quick taps keep extending the window instead of stacking
            // resets.
            pendingJob?.cancel()
            selectionAdapter?.let {
                resultAdapter?.let { wordAdapter ->
                    it.updatePendingWord(
                        wordAdapter.selectedWrappers.joinToString(
                            if (recognizeViewModel.isNoSpaceLanguage()) {
                                ""
                            } else {
                                " "
                            }
                        ) { it.displayText })
                    // One second after the last tap, both the result highlight and the pending
                    // word are cleared.
                    pendingJob = lifecycleOwner.lifecycleScope.launch {
                        delay(1000)
                        wordAdapter.resetSelection()
                        it.clearSelection()
                    }
                }
            }
        }

        // 更新RecyclerView的adapter
        findViewById<RecyclerView>(R.id.recognize_result_list).adapter = resultAdapter
    }


    /**
     * Characters are joined with no separator whatever the language, for example a and b give
     * "ab".
     */
    fun onPendingChars(chars: List<String>) {
        lifecycleOwner.lifecycleScope.launch {
            selectionAdapter?.updatePendingWord(chars.joinToString(""))
        }
    }

    /**
     * The pending word clears at once, and the result highlight clears 500 ms later.
     */
    fun onPendingCharsFinish() {
        lifecycleOwner.lifecycleScope.launch {
            selectionAdapter?.clearSelection()
            delay(500)
            resultAdapter?.resetSelection()
        }
    }
}
