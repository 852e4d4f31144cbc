/*
 * Shows a bottom sheet where the user picks words out of a speech recognition result and collects
 * them into an editable list. Recognized words from the AliRecoData argument are laid out in a
 * wrapping RecyclerView, where drag gestures and taps select them. The selected words are joined,
 * with no separator when isChinese is true and a space otherwise, and handed to
 * RecognizeSelectionAdapter. Tapping a collected word opens InputBoxDialogFragment, and its
 * InputRetEvent comes back over EventBus to replace that word. Confirm posts the collected words
 * on EventBus as a list of SelectedCharItem.
 */
package app.dictation

import android.annotation.SuppressLint
import android.database.DataSetObserver
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.dictation.check.WordWrapAdapter
import app.inputbox.InputBoxDialogFragment
import recognize.SelectedCharItem
import app.touch.DragSelectTouchListener
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.solravio.lib.api.aliyun.model.AliRecoData
import com.solravio.module.dictation.common.view.FlexLayoutAdapterView
import com.solravio.module.dictation.module.adapter.RecognizeSelectionAdapter
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class WordRecognizeSelectSheetFragment : BottomSheetDialogFragment() {

    companion object {
        const val TAG = "WordRecognizeSelectSheetFragment"

        const val ARGS_WORDS = "args_words"

        const val ARGS_CHINESE = "args_chinese"


        /**
         * Puts the recognition data and the language flag into the arguments Bundle, so onCreate
         * can read them back after the fragment is recreated.
         */
        fun newInstance(data: AliRecoData, zhCN: Boolean): WordRecognizeSelectSheetFragment {
            val fragment = WordRecognizeSelectSheetFragment()
            val args = Bundle()
            args.putParcelable(ARGS_WORDS, data)
            args.putBoolean(ARGS_CHINESE, zhCN)
            fragment.arguments = args
            return fragment
        }
    }

    // 当前的延迟选择任务
    private var selectionJob: Job? = null

    private var recognizeAdapter: WordWrapAdapter? = null

    private var selectionAdapter: RecognizeSelectionAdapter? = null
    
    private var recoData: AliRecoData? = null

    /**
     * Stays false unless ARGS_CHINESE was set true, and decides whether joined words get a space
     * between them.
     */
    private var isChinese: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetStyle)

        val args = arguments
        recoData = args?.getParcelable(ARGS_WORDS)
        // If the arguments are missing, recoData stays null, and onViewCreated then attaches no
        // adapter to the recognize list.
        isChinese = args?.getBoolean(ARGS_CHINESE, false) ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Registration is paired with unregister in onDestroyView, so InputRetEvent is only
        // handled while the view exists.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.fragment_recognize_select_sheet, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        EventBus.getDefault().unregister(this)
    }

    /**
     * Ignores the event if the selection adapter isn't built yet or the edited text is null.
     * Otherwise it replaces the word at event.index, the position that was passed to
     * InputBoxDialogFragment.create.
     */
    @Subscribe
    fun onSelectionModified(event: InputBoxDialogFragment.InputRetEvent) {
        val adapter = selectionAdapter ?: return

        val newText = event.textAfter ?: return

        adapter.replaceWord(newText, event.index)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val flexboxLayoutManager = FlexboxLayoutManager(activity).apply {
            flexDirection = FlexDirection.ROW
            flexWrap = FlexWrap.WRAP
            justifyContent = JustifyContent.FLEX_START
            alignItems = AlignItems.FLEX_START
        }

        val rvRecognizeList = requireView().findViewById<RecyclerView>(R.id.rv_recognize_list).apply {
            layoutManager = flexboxLayoutManager

            isNestedScrollingEnabled = true
        }

        // Each item crossed during a drag toggles its selection. When the drag ends, all selected
        // words are joined and appended as one new word.
        rvRecognizeList.addOnItemTouchListener(object : DragSelectTouchListener() {
            override fun onItemSelected(position: Int) {
                recognizeAdapter?.toggleSelection(position)
            }

            override fun onSelectionEnd() {
                val adapter = recognizeAdapter ?: return

                if (adapter.selectedWrappers.isNotEmpty()) {
                    val text = adapter.selectedWrappers.joinToString(if (isChinese) "" else " ") { it.displayText }

                    selectionAdapter?.addWord(text)
                }

                // The refresh runs 500 ms after every drag end, even when nothing was selected.
                // This job is not stored in selectionJob, so a later tap does not cancel it.
                lifecycleScope.launch {
                    delay(500)

                    recognizeAdapter?.refresh()
                }
            }
        })

        context?.let {
            recoData?.let { data ->
                val wordAdapter = WordWrapAdapter(it, data, isChinese).apply {
                    // Taps update a pending word instead of adding a new one. For example, tapping
                    // "good" and then "morning" in English within one second shows "good morning"
                    // as pending. One second after the last tap, the recognize adapter is
                    // refreshed and the pending selection is cleared.
                    setOnItemClickListener { _ ->
                        // 每次新的点击都取消之前的选择任务
                        selectionJob?.cancel()
                        
                        selectionAdapter?.let { adapter ->
                            recognizeAdapter?.let { recognizeAdapter ->
                                val text = recognizeAdapter.selectedWrappers.joinToString(if (isChinese) "" else " ") { wrapper -> wrapper.displayText }

                                adapter.updatePendingWord(text)

                                // 启动新的延迟任务
                                selectionJob = lifecycleScope.launch {
                                    delay(1000)
                                    recognizeAdapter.refresh()
                                    adapter.clearSelection()
                                }
                            }
                        }
                    }
                }
                
                recognizeAdapter = wordAdapter

                rvRecognizeList.adapter = wordAdapter
            }
        }

        // This adapter is created after the recognize adapter, but its fields are only read from
        // user-input callbacks, and by then it is set.
        selectionAdapter = RecognizeSelectionAdapter(requireContext())

        val selectedListView = requireView().findViewById<FlexLayoutAdapterView>(R.id.flex_selected_words)
        selectedListView.setAdapter(selectionAdapter!!)

        // On each change notification, shows the empty tip only while words is null or empty.
        selectionAdapter?.registerDataSetObserver(object : DataSetObserver() {
            override fun onChanged() {
                val isEmpty = selectionAdapter?.words.isNullOrEmpty()

                val emptyView = this@WordRecognizeSelectSheetFragment.view?.findViewById<TextView>(R.id.tv_empty_tip)

                if (isEmpty) {
                    emptyView?.visibility = View.VISIBLE
                } else {
                    emptyView?.visibility = View.GONE
                }
            }
        })

        selectedListView.setOnItemClickListener(object : FlexLayoutAdapterView.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val adapter = selectionAdapter ?: return

                // The position indexes words directly, and the same index is later used by
                // replaceWord.
                val word = adapter.words[position]

                InputBoxDialogFragment.create(word, position)
                    .show(childFragmentManager, "InputBoxDialogFragment")
            }
        })

        requireView().findViewById<TextView>(R.id.tv_confirm).apply {
            setOnClickListener {
                onConfirmClick(it)
            }
        }
    }

    /**
     * Each collected word becomes one SelectedCharItem. An empty list is not posted, but the
     * adapter is cleared in either case.
     */
    private fun onConfirmClick(view: View) {
        val adapter = selectionAdapter ?: return

        val selectedList = arrayListOf<SelectedCharItem>()

        for (word in adapter.words) {
            selectedList.add(SelectedCharItem(word))
        }

        if (selectedList.isNotEmpty()) {
            EventBus.getDefault().post(selectedList)
        }

        adapter.clear()
    }

}
