/*
 * Shows the words of one dictation event in a vertical list for checking. The user can mark each
 * word right or wrong, tap it for its meaning, or long-press it for delete, speak and web-search
 * actions. onCreate reads the event, a shuffle flag and a seed from the arguments. initView wires
 * back handling, the toolbar, touch tracking and an empty adapter, and onViewReady asks the view
 * model to load the event's words and feeds each emitted list to the adapter. The last touch
 * position is shared state that places the long-press popup.
 */
package dictation.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dictation.check.WordsCheckAdapter
import app.dictation.vm.WordsViewModel
import app.ui.BaseFragment
import app.util.Logger
import com.google.android.material.textview.MaterialTextView
import com.gyf.immersionbar.ImmersionBar
import com.solravio.lib.base.BaseActivity
import com.solravio.lib.base.widgets.AwardLinearLayout
import com.solravio.module.dictation.data.model.GEvent
import com.solravio.module.dictation.data.model.GWord
import com.solravio.module.dictation.module.main.MainActivity
import com.solravio.module.dictation.module.misc.WebViewActivity
import java.net.URLEncoder
import dictation.R
import kotlin.random.Random
import speech.GSpeaker
import ui.wordmeaning.WordMeaningSheetFragment

class DictationCheckFragment : BaseFragment() {

    /**
     * Scoped to this fragment and created on first use, which is in onViewReady or in an adapter
     * callback.
     */
    private val viewModel by lazy {
        ViewModelProvider(this).get(WordsViewModel::class.java)
    }

    private lateinit var event: GEvent
    private var isRandom = false
    private var randomSeed = 0
    /**
     * Last touch point inside award_layout, written by bindTouchTracking and read when a
     * long-press popup is anchored; 0 until the first touch.
     */
    private var touchX = 0f
    private var touchY = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws when the arguments or the parcelable event are missing, so the fragment must be
        // created with ARG_WORDS_NOTE set.
        event = arguments?.getParcelable<GEvent>(ARG_WORDS_NOTE)!!
        // getBoolean and getInt already return false and 0 for an absent key; the elvis fallbacks
        // cover only null arguments.
        isRandom =  arguments?.getBoolean(ARG_WORDS_IS_RANDOM) ?: false
        randomSeed =  arguments?.getInt(ARG_WORDS_RANDOM_SEED) ?: 0
        Logger.debug(TAG, "isRandom = $isRandom, seed = $randomSeed")
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_dictation_check, container, false)
    }

    override fun initView(root: View) {
        // 拦截返回事件
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // 关闭当前 Activity
                requireActivity().finish()
            }
        })
        setupToolbar()
        bindTouchTracking()
        setupWordList()
    }

    override fun onViewReady() {
        // Each list the LiveData emits is passed on, so deletes and status changes in the view
        // model redraw the list through updateWordList.
        viewModel.loadWordsByEvent(event)
        viewModel.words.observe(this) { words -> updateWordList(words) }
    }

    private fun bindTouchTracking() {
        // A null motion event resets the stored point to 0,0.
        requireView().findViewById<AwardLinearLayout>(R.id.award_layout).interceptTouchHandler = {
            touchX = it?.x ?: 0f
            touchY = it?.y ?: 0f
            false
        }
    }

    private fun setupWordList() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_words)
        val animator = recyclerView.itemAnimator
        // With change animations off, a row rebound after its flag changes is redrawn in place
        // rather than cross-faded.
        if (animator is DefaultItemAnimator) {
            animator.supportsChangeAnimations = false
        }
        recyclerView.addItemDecoration(BottomSpaceItemDecoration())

        // The adapter starts empty, and rows arrive only through onDataListChanged once the view
        // model emits.
        requireView().findViewById<RecyclerView>(R.id.rv_words).apply {
            layoutManager =
                LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            adapter =
                WordsCheckAdapter(requireContext(), ArrayList<GWord>())
                    .apply {
                        // Each button toggles its own status and replaces the other's:
                        // correct=true sets 1, or clears to 0 if already 1; correct=false sets 2,
                        // or clears to 0 if already 2. For example, flag 2 with correct=true
                        // becomes 1, and flag 1 with correct=true becomes 0.
                        onMarkClickListener = { word, correct ->
                            val newFlag: Int = if (correct) {
                                if (word.flag == 0 || word.flag == 2) {
                                    1
                                } else {
                                    0
                                }
                            } else {
                                if (word.flag == 0 || word.flag == 1) {
                                    2
                                } else {
                                    0
                                }
                            }
                            viewModel.setWordStatus(word, newFlag)
                        }
                        // Only words of type 0 with non-empty text open the meaning sheet, and
                        // event.kind == 0 is passed as its boolean flag.
                        onWordClickListener = setOnWordClickListener@{ word ->
                            if (word.wordType != 0) {
                                return@setOnWordClickListener
                            }
                            val wordText = word.text
                            if (wordText.isNullOrEmpty()) return@setOnWordClickListener
                            val sheet = WordMeaningSheetFragment.newInstance(event.kind == 0, word)
                            sheet.show(childFragmentManager, "WordMeaningSheetFragment")
                        }
                        onWordLongClickListener = { word ->
                            val anchor = requireView().findViewById<View>(R.id.popup_anchor)
                            anchor.x = touchX
                            anchor.y = touchY

                            val popupMenu = PopupMenu(requireContext(), anchor)
                            // Word types other than 0 and 1 inflate no menu items.
                            when (word.wordType) {
                                1 -> {
                                    popupMenu.menuInflater.inflate(R.menu.popup_word_secondary, popupMenu.menu)
                                }

                                0 -> {
                                    popupMenu.menuInflater.inflate(R.menu.popup_word, popupMenu.menu)
                                }
                            }

                            popupMenu.setOnMenuItemClickListener { item ->
                                when (item.itemId) {
                                    R.id.action_delete -> {
                                        viewModel.deleteWord(word)
                                    }

                                    R.id.action_speak -> {
                                        GSpeaker.speakWord(word)
                                    }

                                    R.id.action_search -> {
                                        val text = word.text
                                        if (text != null) {
                                            // Percent-encodes the word as UTF-8 so spaces and
                                            // non-ASCII text survive in the query; for example
                                            // "ice cream" becomes "ice+cream".
                                            val encodedWord = URLEncoder.encode(text, Charsets.UTF_8.name())
                                            val url = String.format("https://www.baidu.com/s?cl=3&wd=%s", encodedWord)
                                            WebViewActivity.start(requireContext(), text, url)
                                        }
                                    }
                                }
                                // Every item click counts as handled, including ids not matched
                                // above.
                                true
                            }
                            popupMenu.show()
                        }
                    }
        }
    }

    private fun setupToolbar() {
        // The dark status bar font, navigation bar color and toolbar padding for the status bar
        // are applied only when init() runs.
        val barConfig = ImmersionBar.with(this)
        barConfig.statusBarDarkFont(true)
        barConfig.navigationBarColor(R.color.navigation_bar)
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        barConfig.titleBar(toolbar)
        barConfig.init()
        activity?.let {
            // The host must be a BaseActivity, or this cast throws; the toolbar shows an up arrow
            // but no title.
            val baseActivity = it as BaseActivity
            baseActivity.setSupportActionBar(toolbar)
            baseActivity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            baseActivity.supportActionBar?.setDisplayShowTitleEnabled(false)
        }
        // tv_home is optional in the layout, so the click is bound only when the view exists.
        val backTV: MaterialTextView? = requireView().findViewById(R.id.tv_home)
        backTV?.setOnClickListener { openMainActivity(it) }
    }

    private fun openMainActivity(view: View) {
        val intent = Intent(requireContext(), MainActivity::class.java)
        // If MainActivity is already in the task, the activities above it are finished and the
        // existing instance receives the intent instead of a new one starting.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        requireActivity().startActivity(intent)
    }

    /**
     * A new Random(randomSeed) is built on every call, so the same list always shuffles to the
     * same order. A re-emitted list after a mark keeps its rows in place, while a delete changes
     * the size and can reorder them.
     */
    private fun updateWordList(words: List<GWord>) {
        var newList: List<GWord> = words.toMutableList()
        if (isRandom) {
            newList = newList.shuffled(Random(randomSeed))
        }
        // The nullable cast makes this a no-op if no adapter is attached.
        val adapter = requireView().findViewById<RecyclerView>(R.id.rv_words).adapter as WordsCheckAdapter?
        adapter?.onDataListChanged(newList)
    }

    companion object {
        const val TAG = "DictationCheckFragment"
        const val ARG_WORDS_NOTE = "args_words_note"
        const val ARG_WORDS_IS_RANDOM = "args_words_is_random"
        const val ARG_WORDS_RANDOM_SEED = "args_words_random_seed"
    }
}
