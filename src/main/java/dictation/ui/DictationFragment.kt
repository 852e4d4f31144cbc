/*
 * Runs a dictation session over the words of one event and shows it as a stack of cards. onCreate
 * reads the event and two word filters from the arguments, and WordsViewModel loads that event's
 * words. The filtered list goes to a DictationManager, whose callbacks drive the card stack, the
 * bottom button icon, the countdown text and the progress bar. SettingsViewModel, scoped to the
 * activity, supplies random order, interval, manual mode and masking, and its observers push each
 * change into the manager or the adapter. The bottom button pauses or starts playback, and after
 * the session finishes it opens DictationCheckActivity with the event, the random flag and the
 * seed.
 */
package dictation.ui

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.dictation.check.WordCardAdapter
import app.dictation.vm.SettingsViewModel
import app.dictation.vm.WordsViewModel
import app.ui.BaseFragment
import app.util.Logger
import app.util.ToastUtil
import com.gyf.immersionbar.ImmersionBar
import com.solravio.lib.base.BaseActivity
import com.solravio.module.dictation.common.view.stackcard.CardStackView
import com.solravio.module.dictation.data.model.GEvent
import com.solravio.module.dictation.data.model.GWord
import com.solravio.module.dictation.module.dictation.DictationCheckActivity
import dictation.R
import dictation.logic.DictationManager
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import speech.GSpeaker

class DictationFragment : BaseFragment() {

    /**
     * Scoped to this fragment, so each fragment instance loads and observes its own word list.
     */
    private val wordsViewModel: WordsViewModel by lazy {
        ViewModelProvider(this)[WordsViewModel::class.java]
    }

    /**
     * Scoped to the hosting activity, not this fragment; the factory gets true only when
     * event.kind is 0. Because this is lazy and reads the lateinit event, first access must come
     * after onCreate, or it throws UninitializedPropertyAccessException.
     */
    private val settingsViewModel: SettingsViewModel by lazy {
        ViewModelProvider(
            requireActivity(),
            SettingsViewModel.SettingsViewModelFactory(event.kind == 0)
        )[SettingsViewModel::class.java]
    }

    /**
     * Set once in onCreate; the same kind == 0 test is passed to the settings factory, the
     * settings dialog, the adapter and GSpeaker.preCacheWord.
     */
    private lateinit var event: GEvent

    /**
     * Both come from arguments; when both are true, filterErrorOnly wins because onWordsLoaded
     * checks it first.
     */
    private var filterNonCorrect = false
    private var filterErrorOnly = false

    /**
     * Stays null until the first word list is loaded; until then the settings observers, the
     * bottom button and card expansion have no effect on playback.
     */
    private var dictationManager: DictationManager? = null

    private var adapter: WordCardAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The !! throws NullPointerException when arguments or ARG_NOTE are missing, so every
        // caller must supply the event.
        event = arguments?.getParcelable<GEvent>(ARG_NOTE)!!
        filterErrorOnly = arguments?.getBoolean(ARG_FILTER_ERROR_ONLY, false) ?: false
        filterNonCorrect = arguments?.getBoolean(ARG_FILTER_NON_CORRECT, false) ?: false

        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.d, menu)
        // The mask icon follows the setting once the menu holds its item.
        updateMaskIcon(settingsViewModel.isWordsMasked)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.f0, container, false)

    override fun onDestroy() {
        super.onDestroy()

        // Cancelling the scope drops UI updates still queued by manager callbacks; the manager is
        // then stopped and marked stopped, in that order.
        lifecycleScope.cancel()
        dictationManager?.stop()
        dictationManager?.markStopped()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.j7 -> {
                // The confirm listener builds the same intent as the finished branch of
                // onBottomButtonClick, with seed 0 when no manager exists yet.
                val fragment = DictationSettingsFragment(event.kind == 0)
                fragment.setOnConfirmListener {
                    val intent = Intent(fragment.requireContext(), DictationCheckActivity::class.java)
                    intent.putExtra("args_words_note", event)
                    intent.putExtra("args_words_is_random", settingsViewModel.isRandomOrder)
                    intent.putExtra("args_words_random_seed", dictationManager?.seed ?: 0)

                    Logger.d(TAG, "isRandom = ${settingsViewModel.isRandomOrder}, seed = ${dictationManager?.seed}")

                    fragment.startActivity(intent)
                }
                fragment.show(parentFragmentManager, "DictationSettingsFragment")
            }

            R.id.R2 -> {
                // Only flips the setting; the wordsMaskedState observer then updates the icon and
                // the adapter.
                settingsViewModel.toggleWordsMasked()

            }
        }

        // Returns the superclass result even for the two items handled above.
        return super.onOptionsItemSelected(item)
    }

    override fun initView(contentView: View) {
        initToolbar()

        initCardStack()

        requireView().findViewById<ImageView>(R.id.n3).setOnClickListener { onBottomButtonClick(it)  }

        checkAudioVolume()
    }

    override fun onViewReady() {

        // The random, interval and mode observers ignore their argument and reread the value from
        // settingsViewModel.
        settingsViewModel.randomOrderState.observe(this) { onRandomOrderChanged(it) }
        settingsViewModel.intervalSecondsState.observe(this) { onIntervalChanged(it) }
        settingsViewModel.manualModeState.observe(this) { onModeChanged(it) }
        settingsViewModel.wordsMaskedState.observe(this) { onMaskChanged(it) }


        // Loading is started before observing; LiveData hands the latest value to a new observer,
        // so a result posted in between still arrives.
        wordsViewModel.loadWordsByEvent(event)

        wordsViewModel.words.observe(this) { onWordsLoaded(it) }
    }


    /**
     * Warns when the music stream is below half its maximum, e.g. 6 of 15 gives 0.4 and shows the
     * toast. Without an AudioManager the ratio is 0 / 1, so the toast is shown.
     */
    private fun checkAudioVolume() {
        val audioManager= requireContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        val maxVolume = audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?: 1
        val currentVolume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0
        if (currentVolume.toFloat() / maxVolume < 0.5f) {
            ToastUtil.showLongRes(requireContext(), R.string.C3)
        }
    }

    /**
     * Reuses the manager only when both it and the adapter exist: it gets the new words and the
     * adapter gets its playlist. Otherwise a new manager is built from the current settings with a
     * one-second start delay, and prepare runs last, after every callback is attached.
     */
    private fun initDictationManager(words: List<GWord>) {

        dictationManager?.let {
            Logger.d(TAG, "dictationManager has ready!")

            it.setWords(words.toList()) // 设置听写单词列表
            // 没有适配器时，下面会重新创建管理器
            adapter?.let { cardAdapter ->
                cardAdapter.replaceData(it.playlist)
                // This return leaves initDictationManager, so no second manager is built.
                return
            }
        }

        val manager = DictationManager()
        manager.setWords(words.toList()) // 设置听写单词列表
            .setStartDelaySeconds(1)
            .configure(settingsViewModel.isRandomOrder) // 设置是否开启乱序听写
            .setIntervalSeconds(settingsViewModel.intervalSeconds)
            .setManual(settingsViewModel.isManualMode)
            .setOnWordChanged {
                    // Passes the current word and the two after it to GSpeaker.preCacheWord; the
                    // nullable access in the log line shows any of them may be null.
                    curr, next, secondNext, total, index ->
                Logger.d(TAG, "onIndexChange currWord = ${curr?.text}, nextWord = ${next?.text}, secondNextWord = ${secondNext?.text}, total = $total, curr = $index")
                GSpeaker.preCacheWord(curr, event.kind == 0)
                GSpeaker.preCacheWord(next, event.kind == 0)
                GSpeaker.preCacheWord(secondNext, event.kind == 0)
            }
            .setOnWordProgress { _, it -> // 听写进度变化回调
                lifecycleScope.launch {
                    view?.findViewById<CardStackView>(R.id.C1)?.moveToPosition(it, false)
                    view?.findViewById<CardStackView>(R.id.C1)?.refreshCards()
                }
            }
            .setOnStateChanged { it ->
                // 听写流程状态变化回调
                Logger.d(TAG, "onStateChange, state = $it")

                lifecycleScope.launch {

                    // The button is made visible in every state except finished, which keeps its
                    // current visibility.
                    if (it != DictationManager.STATE_FINISHED) {
                        view?.findViewById<ImageView>(R.id.n3)?.visibility = View.VISIBLE
                    }

                    when (it) {
                        // 准备阶段
                        DictationManager.STATE_READY -> {
                            // Uses the local manager, because dictationManager is assigned only
                            // after prepare returns.
                            adapter?.updateData(manager.playlist)
                        }
                        // 听写阶段
                        DictationManager.STATE_PLAYING -> {
                            view?.findViewById<ImageView>(R.id.n3)?.setImageResource(R.drawable.E1)
                        }
                        // 暂停阶段
                        DictationManager.STATE_PAUSED -> {
                            view?.findViewById<ImageView>(R.id.n3)?.setImageResource(R.drawable.F1)
                        }
                        // 结束
                        DictationManager.STATE_FINISHED -> {
                            view?.findViewById<ImageView>(R.id.n3)?.setImageResource(R.drawable.D1)
                        }
                    }

                }
            }
            .setOnFinished { // 听写结束回调
                Logger.d(TAG, "onComplete")
                lifecycleScope.launch {

                    view?.findViewById<TextView>(R.id.f9)?.visibility = View.GONE
                }

            }
            .setOnProgress { left, progress ->
                lifecycleScope.launch {

                    // left becomes the countdown text and progress goes straight to the progress
                    // bar.
                    view?.findViewById<TextView>(R.id.f9)?.text = left.toString()
                    view?.findViewById<ProgressBar>(R.id.ua)?.progress = progress


                }

            }
            .prepare()

        // Stored only after prepare, so callbacks fired during prepare still see the previous
        // manager, or null.
        dictationManager = manager
    }

    private fun initCardStack() {

        adapter = WordCardAdapter(requireContext(), event.kind == 0)

        // When a card expands, the manager's index is set from the stack's selected position,
        // defaulting to 0 when the view is gone.
        view?.findViewById<CardStackView>(R.id.C1)?.setItemExpendListener {
                onItemExpandChanged(it)
         }

        view?.findViewById<CardStackView>(R.id.C1)?.setAdapter(adapter)
    }

    private fun onItemExpandChanged(expanded: Boolean) {
        if (expanded) {
            Logger.d(TAG, "StackCardView expand. selectPosition = ${view?.findViewById<CardStackView>(R.id.C1)?.selectPosition}")

            dictationManager?.setIndexBefore(view?.findViewById<CardStackView>(R.id.C1)?.selectPosition ?: 0)
        }
    }

    private fun initToolbar() {

        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .navigationBarColor(R.color.P3)
            .titleBar(view?.findViewById<Toolbar>(R.id.Q8))
            .init()

        activity?.let {
            (it as BaseActivity).setSupportActionBar(view?.findViewById(R.id.Q8))
            it.supportActionBar?.setDisplayHomeAsUpEnabled(true) // 左箭头
            it.supportActionBar?.setDisplayShowTitleEnabled(false) // 不显示标题文本
        }

        // Registered with this fragment as owner, so the callback is removed when the fragment is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, object: OnBackPressedCallback(true){

            override fun handleOnBackPressed() {

                dictationManager?.let {
                    // The range test relies on the numeric order of the state constants; in those
                    // states a confirm dialog is shown. In any other state, or with no manager,
                    // the activity finishes at once.
                    if (it.state in DictationManager.STATE_IDLE..DictationManager.STATE_PAUSED) {
                        val dialog = AlertDialog.Builder(requireContext())
                            .setTitle(R.string.w3)
                            .setPositiveButton(R.string.V) { _, _ ->
                                requireActivity().finish()
                            }
                            .setNegativeButton(R.string.R, null)
                            .create()
                        dialog.show()
                        // Skips the direct finish below; the activity then closes only through the
                        // dialog's positive button.
                        return
                    }
                }

                requireActivity().finish()
            }

        })
    }

    /**
     * Called both from onCreateOptionsMenu and from the mask observer, so whichever runs last sets
     * the icon.
     */
    private fun updateMaskIcon(masked: Boolean) {
        // findItem returns null until the toolbar menu holds that item, and the icon update is
        // then skipped; onCreateOptionsMenu sets it again from the setting.
        val item = requireView().findViewById<Toolbar>(R.id.Q8).menu.findItem(R.id.R2)

        if (masked) {
            item?.setIcon(R.drawable.h2)
        } else {
            item?.setIcon(R.drawable.f2)
        }

    }

    /**
     * Calls prepare again after configure, the same order used when the manager is first built.
     */
    private fun onRandomOrderChanged(enabled: Boolean?) {
        dictationManager?.configure(settingsViewModel.isRandomOrder)
        dictationManager?.prepare()
    }

    private fun onIntervalChanged(seconds: Int?) {
        dictationManager?.setIntervalSeconds(settingsViewModel.intervalSeconds)

    }

    private fun onModeChanged(manual: Boolean?) {
        dictationManager?.setManual(settingsViewModel.isManualMode)
    }

    private fun onMaskChanged(masked: Boolean) {
        updateMaskIcon(masked)
        adapter?.setMasked(masked)
    }

    /**
     * Example with flags [2, 0, 1]: errorOnly keeps [2], nonCorrect keeps [2, 0], and with no
     * filter all three remain. An empty result is still passed on.
     */
    private fun onWordsLoaded(data: List<GWord>) {
        // 2 为错误，0 也算作未答对
        val displays = if (filterErrorOnly) {
            data.filter { it.flag == 2 }
        } else if (filterNonCorrect) {
            data.filter { it.flag == 2 || it.flag == 0}
        } else data

        initDictationManager(displays)
    }

    private fun onBottomButtonClick(view: View) {

        // A null manager leaves state null, which matches no branch, so the click does nothing.
        var state = dictationManager?.state

        when {
            state == DictationManager.STATE_PLAYING -> {
                dictationManager?.pause()
            }

            // Expands the card at nextIndex (0 without a manager) only if no card is already
            // expanded, then starts playback.
            state == DictationManager.STATE_READY || state == DictationManager.STATE_PAUSED -> {
                if (this.view?.findViewById<CardStackView>(R.id.C1)?.isExpanding == false) {
                    this.view?.findViewById<CardStackView>(R.id.C1)?.expandItem(dictationManager?.nextIndex ?: 0)
                }

                Logger.d(TAG, "csvCards?.isExpanding = ${this.view?.findViewById<CardStackView>(R.id.C1)?.isExpanding}")

                dictationManager?.startPlayback()

            }

            // The seed is passed with the random flag, or 0 when no manager exists.
            state == DictationManager.STATE_FINISHED -> {
                val intent = Intent(requireContext(), DictationCheckActivity::class.java)
                intent.putExtra("args_words_note", event)
                intent.putExtra("args_words_is_random", settingsViewModel.isRandomOrder)
                intent.putExtra("args_words_random_seed", dictationManager?.seed ?: 0)

                Logger.d(TAG, "isRandom = ${settingsViewModel.isRandomOrder}, seed = ${dictationManager?.seed}")

                startActivity(intent)
            }
        }
    }

    companion object {
        const val TAG = "DictationFragment"

        /**
         * Bundle keys read in onCreate; the extras sent to DictationCheckActivity use their own
         * literal keys.
         */
        const val ARG_NOTE = "args_note"
        const val ARG_FILTER_ERROR_ONLY =
            "args_filter_error_only"
        const val ARG_FILTER_NON_CORRECT =
            "args_filter_non_correct"
    }
}
