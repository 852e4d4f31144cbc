/*
 * Shows the words of one event (GEvent) in a bottom-anchored list and connects the input box,
 * toolbar, popup menus and options menu to WordsViewModel. onCreate reads the event and the
 * initial filter from the arguments, onCreateView inflates the layout and registers on the default
 * EventBus, initView builds the views, and onViewReady observes LiveData and loads the words. Word
 * lists from the view model pass through onWordsChanged, which filters them by errorOnly or
 * nonCorrectOnly before giving them to WordsAdapter. Touch points recorded by the outer layout
 * place the long-press popup, and keyboard visibility reported by ImmersionBar drives scrolling.
 */
package ui.wordmeaning

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.solravio.lib.base.BaseActivity
import com.solravio.lib.base.eventbus.PhotoEvt
import com.solravio.lib.base.widgets.AwardLinearLayout
import com.solravio.lib.base.widgets.AwardRecyclerView
import com.solravio.module.dictation.data.model.GEvent
import com.solravio.module.dictation.data.model.GWord
import com.solravio.module.dictation.module.dictation.DictationActivity
import com.solravio.module.dictation.module.misc.WebViewActivity
import com.solravio.module.dictation.module.recognize.RecognizeActivity
import com.solravio.module.dictation.module.word.view.InputBoxView
import app.dictation.check.WordsAdapter
import app.dictation.vm.NetworkConnectViewModel
import app.dictation.vm.WordsViewModel
import app.ui.BaseFragment
import app.util.DeviceUtil
import app.util.Logger
import app.util.ToastUtil
import recognize.SelectedCharItem
import dictation.R
import speech.GSpeaker
import mapper.CalendarMapper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.net.URLEncoder

class WordsFragment : BaseFragment() {
    /**
     * Scoped to this fragment rather than the activity, so each WordsFragment instance gets its
     * own view model.
     */
    private val wordsViewModel: WordsViewModel by lazy {
        ViewModelProvider(this)[WordsViewModel::class.java]
    }

    private val networkViewModel: NetworkConnectViewModel by lazy {
        ViewModelProvider(this)[NetworkConnectViewModel::class.java]
    }

    /**
     * Set in onCreate and replaced in onCurrentEventChanged; every setup method reads it, so none
     * may run before onCreate.
     */
    private lateinit var currEvent: GEvent
    /**
     * Mirrors the ImmersionBar keyboard listener; onRecyclerTouch returns it so that touches are
     * consumed while the keyboard is up.
     */
    private var keyboardShown = false

    /**
     * Last touch point seen by awardLinearLayout, in that layout's coordinates; the long-press
     * handler moves popupAnchor here so the menu opens under the finger.
     */
    private var touchX = 0f
    private var touchY = 0f
    /**
     * Registered in onCreate because the Activity Result API requires registration before the
     * fragment is started.
     */
    private var resultLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Filter flags read by onWordsChanged; the options menu handlers keep at most one of them
     * true, and errorOnly may also start true from the arguments.
     */
    private var errorOnly = false
    private var nonCorrectOnly = false

    @SuppressLint("ClickableViewAccessibility")
    private fun setupRecyclerView() {
        val recyclerView = requireView().findViewById<AwardRecyclerView>(R.id.recyclerView)
        // While the keyboard is shown, the listener hides it and returns true, so that touch does
        // not also scroll the list.
        recyclerView.setOnTouchListener(this::onRecyclerTouch)
        val itemAnimator = recyclerView.itemAnimator
        if (itemAnimator is DefaultItemAnimator) {
            // Changed items are rebound in place without the cross-fade change animation.
            itemAnimator.supportsChangeAnimations = false
        }
        // 设置布局管理器
        val layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.VERTICAL,
            true
        )
        // With reverseLayout true and stackFromEnd true, position 0 is drawn at the bottom and
        // short lists sit against the bottom edge, which is why scrolling to 0 shows the newest
        // item.
        layoutManager.stackFromEnd = true
        recyclerView.layoutManager = layoutManager

        val itemDecorator = DividerItemDecoration(
            requireContext(),
            RecyclerView.VERTICAL
        )
        val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.divider)
        // getDrawable can return null; in that case the decorator keeps its default divider.
        if (drawable != null) {
            itemDecorator.setDrawable(drawable)
        }

        recyclerView.addItemDecoration(itemDecorator)
        // The kind == 0 flag is fixed when the adapter is created; the same test is passed to the
        // meaning sheet and to RecognizeActivity.
        val adapter = WordsAdapter(requireContext(), currEvent.kind == 0)
        adapter.setOnItemClickListener { gWord ->
            if (gWord.wordType == 0) {
                WordMeaningSheetFragment
                    .newInstance(currEvent.kind == 0, gWord)
                    .show(childFragmentManager, "WordMeaningSheetFragment")
            }
        }
        adapter.setOnItemLongClickListener { gWord ->
            val anchor = requireView().findViewById<View>(R.id.popupAnchor)
            // The anchor must be moved before the PopupMenu is built and shown, because the popup
            // positions itself against the anchor view.
            anchor.x = touchX
            anchor.y = touchY
            val popupMenu = PopupMenu(context, anchor)
            // wordType 0 gets the normal menu and 1 gets the error menu; any other value inflates
            // no items.
            when (gWord.wordType) {
                0 -> {
                    popupMenu.menuInflater.inflate(R.menu.menu_word_normal, popupMenu.menu)
                }
                1 -> {
                    popupMenu.menuInflater.inflate(R.menu.menu_word_error, popupMenu.menu)
                }
            }
            popupMenu.setOnMenuItemClickListener { item ->
                val itemId = item.itemId
                if (itemId == R.id.menuEdit) {
                    val inputBoxView = requireView().findViewById<InputBoxView>(R.id.inputBoxView)
                    inputBoxView.postDelayed({
                        inputBoxView.showWord(gWord)
                    }, 500L)
                } else if (itemId == R.id.menuDelete) {
                    // Deletion happens only from the positive button; the dialog cannot be
                    // dismissed by back or outside touch, and cancel just closes it.
                    AlertDialog.Builder(requireContext(), R.style.AppDialogTheme)
                        .setCancelable(false)
                        .setMessage(R.string.message_delete_word)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.confirm) { _: DialogInterface?, _: Int ->
                            wordsViewModel.deleteWord(gWord)
                        }.create().show()
                } else if (itemId == R.id.menuSpeak) {
                    GSpeaker.speakWord(gWord)
                } else if (itemId == R.id.menuRecognize) {
                    wordsViewModel.recognizeWord(currEvent, gWord)
                } else if (itemId == R.id.menuSearch) {
                    // Nothing happens for a word with null text. The text is URL-encoded as UTF-8,
                    // so for example "a b" becomes "a+b" in the query.
                    gWord.text?.let { word ->
                        val baiduUrl =
                            String.format("https://www.baidu.com/s?cl=3&wd=%s", URLEncoder.encode(word, "UTF-8"))
                        WebViewActivity.start(requireContext(), word, baiduUrl)
                    }
                }
                // Every item, including unknown ids, is reported as handled.
                true
            }
            popupMenu.show()
        }
        recyclerView.adapter = adapter
    }

    private fun setupInputView() {
        val recyclerView = requireView().findViewById<AwardRecyclerView>(R.id.recyclerView)
        // The size handler only logs; it does not change layout.
        recyclerView.sizeChangedHandler = { w, h, oldw, oldh ->
            Logger.log(TAG, "w = $w, h = $h, oldw = $oldw, oldh = $oldh")
        }
        val awardLinearLayout = requireView().findViewById<AwardLinearLayout>(R.id.awardLinearLayout)
        // Returning false means the layout never intercepts, so children still receive the touch;
        // a null event records 0,0.
        awardLinearLayout.interceptTouchHandler = { ev ->
            touchX = ev?.x ?: 0f
            touchY = ev?.y ?: 0f
            false
        }
        val inputBoxView = requireView().findViewById<InputBoxView>(R.id.inputBoxView)
        inputBoxView.setEvent(currEvent)
        // The input box gets the parent fragment manager, not this fragment's child manager.
        inputBoxView.setFragmentManager(parentFragmentManager)
        val layoutNetworkError = requireView().findViewById<View>(R.id.layoutNetworkError)
        if (DeviceUtil.isNetworkConnected()) {
            val isConnected = DeviceUtil.isNetworkConnected()
            layoutNetworkError.visibility =  if (isConnected) View.GONE else View.VISIBLE
        }
    }

    /**
     * 准备工具条
     */
    private fun setupToolbar() {
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        activity?.let {
            // The host activity must be a BaseActivity; any other host makes this cast throw.
            val baseActivity = it as BaseActivity
            baseActivity.setSupportActionBar(toolbar)
            baseActivity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            baseActivity.supportActionBar?.setDisplayShowTitleEnabled(false)
        }

        val tvDate = requireView().findViewById<TextView>(R.id.tvDate)
        // The header shows the date, weekday and time text taken from currEvent.
        tvDate.text = CalendarMapper.formatDate(currEvent)
        val tvWeek = requireView().findViewById<TextView>(R.id.tvWeek)
        tvWeek.text = CalendarMapper.formatWeekday(currEvent)
        val tvTime = requireView().findViewById<TextView>(R.id.tvTime)
        tvTime.text = currEvent.timeText

        val immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarDarkFont(true)
        immersionBar.navigationBarColor(R.color.colorNavigationBar)
        immersionBar.titleBar(toolbar)
        // ImmersionBar applies these settings and the keyboard listener only when init() runs, so
        // all of them must be set before that call.
        immersionBar.keyboardEnable(true)
        immersionBar.setOnKeyboardListener { shown, keyboardHeight ->
            onKeyboardVisibilityChanged(immersionBar, shown, keyboardHeight)
        }
        immersionBar.init()
    }

    /**
     * Each step calls requireView and reads currEvent, so this must run after the view exists and
     * after onCreate.
     */
    private fun setupViews() {
        setupToolbar()
        setupInputView()
        setupExtras()
        setupRecyclerView()
    }

    override fun initView(view: View) {
        setupViews()
    }

    /**
     * Consumes the touch only while the keyboard is shown; otherwise the list handles it normally.
     */
    private fun onRecyclerTouch(view: View, ev: MotionEvent?): Boolean {
        if (keyboardShown) {
            DeviceUtil.hideKeyboard(requireView().findViewById<AppCompatEditText>(R.id.etInputText))
        }
        return keyboardShown
    }

    private fun onKeyboardVisibilityChanged(
        barInstance: ImmersionBar,
        shown: Boolean,
        keyboardHeight: Int
    ) {
        keyboardShown = shown
        // The keyboard state is also passed to the view model as the loading state.
        wordsViewModel.updateLoading(shown)

        if (keyboardShown) {
            val inputBoxView = requireView().findViewById<InputBoxView>(R.id.inputBoxView)
            val modifyWord = inputBoxView.modifyWord
            if (modifyWord != null) {
                // Example: if the word being edited is at index 5 of the adapter's list, the list
                // scrolls to 5. indexOf uses equals and returns -1 when the word is not listed;
                // the range check then fails and the method returns without scrolling, so it does
                // not fall through to position 0.
                val adapter = requireView().findViewById<AwardRecyclerView>(R.id.recyclerView).adapter as? WordsAdapter
                if (adapter != null) {
                    val position = adapter.getWords().indexOf(modifyWord)
                    if (position >= 0 && position < adapter.itemCount) {
                        requireView().findViewById<AwardRecyclerView>(R.id.recyclerView)?.scrollToPosition(position)
                    }
                    return
                }
            }
            // No word being edited, or no adapter: jump to the newest item
            val recyclerView = requireView().findViewById<AwardRecyclerView>(R.id.recyclerView)
            recyclerView?.scrollToPosition(0)
        }
    }

    /**
     * Only the adapter receives the filtered list; wordsViewModel.words keeps the full list.
     * Example: flags [0, 1, 2] give [2] with errorOnly, [0, 2] with nonCorrectOnly, and all three
     * with neither flag.
     */
    private fun onWordsChanged(words: List<GWord>) {
        val recyclerView = requireView()
            .findViewById<AwardRecyclerView>(R.id.recyclerView)
        val adapter = recyclerView.adapter as? WordsAdapter
        // Flag 2 is shown for errorOnly, and 0 or 2 for nonCorrectOnly. If both flags were
        // set, errorOnly would win, but the menu handlers keep them exclusive.
        adapter?.setWords(words.filter {
            if (errorOnly) {
                it.flag == 2
            } else if (nonCorrectOnly) {
                it.flag == 0 || it.flag == 2
            } else {
                true
            }
        })
    }

    /**
     * Hides the network error banner when connected and shows it otherwise.
     */
    private fun onConnectionChanged(isConnected: Boolean) {
        val layoutNetworkError = requireView().findViewById<LinearLayout>(R.id.layoutNetworkError)
        layoutNetworkError.visibility = if (isConnected) View.GONE else View.VISIBLE
    }

    private fun setupExtras() {

    }

    override fun onViewReady() {
        // Observers are tied to viewLifecycleOwner, so they are removed with the view; this
        // matters because each callback calls requireView.
        wordsViewModel.words.observe(viewLifecycleOwner, this::onWordsChanged)
        networkViewModel.connectivityState.observe(viewLifecycleOwner, this::onConnectionChanged)
        wordsViewModel.events.observe(viewLifecycleOwner, this::onCurrentEventChanged)
        // Words are requested here only when eventId is non-zero; with 0, nothing is loaded until
        // onCurrentEventChanged runs.
        if (currEvent.eventId != 0L) {
            wordsViewModel.loadWordsByEvent(currEvent)
        }
    }

    /**
     * Runs on the main thread because it touches the fragment manager. The parent back stack is
     * popped even when the event has no uri; recognition starts only when a uri is present.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCapturedEvent(evt: PhotoEvt) {

        val fragmentManager = parentFragmentManager
        fragmentManager.popBackStack()

        // 识别照片
        if (evt.uri != null) {
            val intent = Intent(requireContext(), RecognizeActivity::class.java)
            intent.putExtra("args_photo_evt", evt)
            intent.putExtra("args_is_chinese", currEvent.kind == 0)
            startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The "args_event" argument is required; if it is missing, the non-null assertion throws.
        currEvent = arguments?.getParcelable<GEvent>("args_event")!!
        errorOnly = arguments?.getBoolean("args_error_only", false) ?: false
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), this::onResult)
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected would not be invoked
        // for this fragment.
        setHasOptionsMenu(true)
    }

    private fun onResult(result: ActivityResult) {

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_words, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Registration here is paired with unregistration in onDestroyView, so events arrive only
        // while the view exists. The pairing also avoids a second registration, which EventBus
        // rejects with an exception.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.fragment_words, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == R.id.menuDictation) {
            // The empty check uses the unfiltered list. The filter flags are passed as extras, so
            // the dictation screen receives the same filter choice.
            val words = wordsViewModel.words.value
            if (words.isNullOrEmpty()) {
                ToastUtil.showLongRes(context, R.string.no_word_selected)
                return true
            }
            if (resultLauncher != null) {
                val intent = Intent(requireContext(), DictationActivity::class.java)
                intent.putExtra("args_note", currEvent)
                intent.putExtra("args_filter_error_only", errorOnly)
                intent.putExtra("args_filter_non_correct", nonCorrectOnly)
                resultLauncher!!.launch(intent)
            }
        } else if (itemId == R.id.menuErrorOnly) {
            // The flags are set before notifyWordsChanged, so any list delivered to onWordsChanged
            // afterwards is filtered with the new choice.
            errorOnly = true
            nonCorrectOnly = false
            wordsViewModel.notifyWordsChanged()
        } else if (itemId == R.id.menuNonCorrect) {
            errorOnly = false
            nonCorrectOnly = true
            wordsViewModel.notifyWordsChanged()
        } else if (itemId == R.id.menuAll) {
            errorOnly = false
            nonCorrectOnly = false
            wordsViewModel.notifyWordsChanged()
        }
        // Handled items still return the superclass result instead of true.
        return super.onOptionsItemSelected(item)
    }

    /**
     * 识别照片
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPhotoRecognizeRetSelectedEvent(words: List<SelectedCharItem>) {
        Logger.log(TAG, "Add selected words = ${words.map { "#" }.joinToString()}")
        // Each selected item is reduced to its text, and all of them are added to the current
        // event in one call.
        val wordStrings = words.map { it.text }
        wordsViewModel.addTextWords(currEvent, wordStrings)
    }

    private fun onCurrentEventChanged(event: GEvent?) {
        // A null event throws here. Each new event is given to the input box, and its words are
        // loaded again.
        currEvent = event!!
        val inputBoxView = requireView().findViewById<InputBoxView>(R.id.inputBoxView)
        inputBoxView.setEvent(currEvent)

        wordsViewModel.loadWordsByEvent(currEvent)
    }

    companion object {
        /**
         * Log tag used with Logger in this fragment.
         */
        const val TAG = "WordsFragment"
    }
}
