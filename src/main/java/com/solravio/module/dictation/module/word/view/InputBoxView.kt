/*
 * A custom input bar for adding dictation words by typed text or by hold-to-record voice, and for
 * editing an existing word. It inflates its own layout and wires click, text and long-press
 * listeners at construction. It subscribes to the shared toggle and word view models only once the
 * view is attached, because their owners are found through the view tree. Typed text or converted
 * audio is handed to the word view model together with the event set through setEvent. Callers
 * must call setEvent, and setFragmentManager for the camera and recording dialog, before the user
 * sends text or records.
 */
package com.solravio.module.dictation.module.word.view

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.ViewTreeViewModelStoreOwner
import com.alibaba.android.arouter.launcher.ARouter
import camera.fragment.CameraFragment
import com.solravio.module.dictation.data.model.GEvent
import com.solravio.module.dictation.data.model.GWord
import app.dictation.vm.ToggleViewModel
import app.dictation.vm.WordsViewModel
import app.executor.GExecutor
import app.ui.AppConfig
import app.util.DeviceUtil
import app.util.FileUtil
import app.util.Logger
import app.util.ToastUtil
import ext.view.findActivity
import ext.view.setGestureCallbacks
import dictation.R
import audio.AudioConverter
import audio.AudioRecorder
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import app.permission.PermissionRequester
import com.solravio.lib.base.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * 输入框控件
 */
class InputBoxView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {
        const val TAG = "InputBoxView"
    }

    /**
     * Resolved lazily from the view tree on first use, so reading it before the view is attached
     * to a tree that supplies an owner fails on the non-null assertion.
     */
    private val viewModelStoreOwner by lazy { ViewTreeViewModelStoreOwner.get(this)!! }
    private val lifecycleOwner by lazy { ViewTreeLifecycleOwner.get(this)!! }

    /**
     * Both view models come from the same store owner, so this view shares their instances with
     * anything else using that owner.
     */
    private val inputViewModel: ToggleViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner)[ToggleViewModel::class.java]
    }
    private val wordViewModel: WordsViewModel by lazy {
        ViewModelProvider(viewModelStoreOwner)[WordsViewModel::class.java]
    }
    private val executor = GExecutor.getInstance()

    /**
     * These getters call findViewById on every access instead of caching the views; they only work
     * after the layout is inflated in init.
     */
    private val ivInputToggle: ImageView get() = findViewById(R.id.ivInputToggle)
    private val tvInputAudio: TextView get() = findViewById(R.id.tvInputAudio)
    private val etInputText: AppCompatEditText get() = findViewById(R.id.etInputText)
    private val tvSend: TextView get() = findViewById(R.id.tvSend)
    private val ivCamera: ImageView get() = findViewById(R.id.ivCamera)

    init {
        init()
    }

    private fun init() {
        // Inflate the layout into this view
        LayoutInflater.from(context).inflate(R.layout.view_input_box, this, true)
        setBackgroundResource(R.drawable.bg_input_box)
        initListeners()
        // View model observation is deferred until the view is attached, so that the lazy tree
        // owners can be resolved; the listener removes itself so this setup runs only once.
        if (ViewCompat.isAttachedToWindow(this)) {
            observeViewModels()
        } else {
            addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    removeOnAttachStateChangeListener(this)
                    observeViewModels()
                }

                override fun onViewDetachedFromWindow(v: View) {
                }
            })
        }
    }

    private fun observeViewModels() {
        // When loading turns false while a word is being edited, the input is cleared and the edit
        // mode ends, so the next send adds a new word.
        wordViewModel.loading.observe(lifecycleOwner) { loading ->
            if (!loading && modifyWord != null) {
                etInputText?.text?.clear()
                modifyWord = null
            }
        }
        // A state of 1 shows the hold-to-record button and hides the text field and send button; 0
        // shows the text field. Any other value, including before the first emission, leaves the
        // views as they are.
        inputViewModel.toggleState.observe(lifecycleOwner) { toggle ->
            when (toggle) {
                1 -> {
                    ivInputToggle.setImageResource(R.drawable.ic_keyboard)
                    tvInputAudio.visibility = View.VISIBLE
                    etInputText.visibility = View.GONE
                    tvSend.visibility = View.GONE
                }

                0 -> {
                    ivInputToggle.setImageResource(R.drawable.ic_voice)
                    tvInputAudio.visibility = View.GONE
                    etInputText.visibility = View.VISIBLE
                    tvSend.visibility = View.VISIBLE
                }

                else -> {}
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility", "CheckResult")
    private fun initListeners() {
        ivInputToggle.setOnClickListener {
            DeviceUtil.hideKeyboard(etInputText)
            findActivity()?.let { activity ->
                if (inputViewModel.toggleState.value != 0) {
                    inputViewModel.toggle()
                } else { // 从文字模式切换前需要录音与存储权限
                    PermissionRequester(activity as BaseActivity)
                        .request(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO
                        )
                        .subscribe { granted -> if (granted) inputViewModel.toggle() }
                }
            }
        }
        ivCamera.setOnClickListener {
            DeviceUtil.hideKeyboard(etInputText) // hide keyboard
            // The camera fragment covers the activity content and goes on the back stack, so
            // back returns here. With no fragment manager set, nothing is shown.
            val fragment = CameraFragment().apply { arguments = Bundle().apply { putString("args_from_module", "module_dictation") } }
            // Adds the camera fragment over android.R.id.content and puts the transaction on the
            // back stack under "InputBoxView_CAMERA".
            fragmentManager?.beginTransaction()
                ?.setCustomAnimations(R.anim.slide_in, R.anim.slide_out)
                ?.add(android.R.id.content, fragment)
                ?.addToBackStack("${TAG}_CAMERA")
                ?.commit()
        }
        // The watcher only logs each change; it does not alter the text.
        etInputText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                Logger.info(TAG, "text = $s, start = $start, before = $before, count = $count")
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        tvSend.setOnClickListener {
            val text = etInputText.text
            // Null or empty text shows a toast and nothing is sent; whitespace-only text is not
            // empty and is sent.
            if (text.isNullOrEmpty()) {
                ToastUtil.showLongRes(context, R.string.input_empty)
            } else {
                // If a word is being edited it is updated with the new text and edit mode is
                // cleared; otherwise a new text word is added. In both cases the field is cleared.
                val trigger = Runnable {
                    val word = modifyWord
                    if (word != null) {
                        wordViewModel.updateWord(event, word, text.toString())
                        etInputText.text?.clear()
                        modifyWord = null
                    } else {
                        wordViewModel.addTextWord(event, text.toString())
                        etInputText.text?.clear()
                    }
                }
                // On this device brand, storage permissions are requested before sending; if they
                // are denied, a dialog offers to open the app settings and the text is not sent.
                if (AppConfig.isVivo()) { // vivo需要额外申请读写权限
                    findActivity()?.let { activity ->
                        PermissionRequester(activity as BaseActivity)
                            .request(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                            .subscribe { granted ->
                                if (!granted) {
                                    AlertDialog.Builder(activity, R.style.AppDialogTheme)
                                        .setCancelable(true)
                                        .setMessage(R.string.permission_rationale)
                                        .setNegativeButton(R.string.cancel, null)
                                        .setPositiveButton(R.string.go_settings) { _, _ ->
                                            DeviceUtil.openAppSettings(activity)
                                        }.create().show()
                                } else {
                                    trigger.run()
                                }
                            }
                    }
                } else {
                    trigger.run()
                }
            }
        }
        tvInputAudio.setGestureCallbacks(
            {// onLongPress onDown
                Logger.debug(TAG, "onLongPress onDown()")
                // Recording starts only if a fragment manager is set and launchSerial returns
                // non-null; otherwise the else branch logs an error. The task creates a new PCM
                // file path, starts the recorder, then shows the recording dialog on the main
                // thread.
                val fm = fragmentManager
                if (fm != null && executor.launchSerial {
                        val outputDir = DeviceUtil.audioDir
                        val outputName = DeviceUtil.newPcmFileName()
                        val outputFile = File(outputDir, outputName)
                        audioPath = outputFile.absolutePath
                        audioPath?.let { path ->
                            recorder = AudioRecorder(path)
                            recorder?.prepare()
                            recorder?.start()
                        }
                        // Showing a fragment must happen on the main thread, so only this step
                        // switches dispatchers.
                        withContext(Dispatchers.Main) {
                            AudioRecordingDialogFragment().also {
                                it.show(fm, AudioRecordingDialogFragment.TAG)
                                audioDialog = it
                            }
                        }
                    } != null
                ) {
                } else {
                    Logger.error(TAG, "fragmentManager == null")
                }
            },
            { // onLongPress onUp
                Logger.debug(TAG, "onLongPress onUp()")
                // Releasing the finger dismisses the dialog and stops and releases the recorder. A
                // missing file or one of 200 bytes or less counts as too short. For example, a
                // 150-byte file only shows a toast, while a 5000-byte file is converted.
                executor.launchSerial {
                    audioDialog?.dismiss()
                    recorder?.stop()
                    recorder?.release()
                    audioPath?.let { path ->
                        if (!FileUtil.fileExists(path) || File(path).length() <= 200) {
                            ToastUtil.showLongRes(findActivity(), R.string.audio_too_short)
                        } else { // 转换为 m4a 格式
                            // The output path swaps the extension, so ".../x.pcm" becomes
                            // ".../x.m4a", and audioPath now points at the converted file.
                            val m4aPath = path.replace(".pcm", ".m4a", false)
                            audioPath = m4aPath
                            AudioConverter.convert(
                                input = path,
                                output = m4aPath,
                                inputSampleRate = AudioRecorder.sampleRate,
                                inputChannels = AudioRecorder.channels,
                                targetBitrate = AudioRecorder.bitRate
                            )
                            // The raw PCM file is deleted after conversion. The word is added only
                            // if the m4a file exists; otherwise the same too-short toast is shown.
                            FileUtil.deletePath(path)
                            if (FileUtil.fileExists(audioPath)) {
                                wordViewModel.addAudioWord(event, audioPath!!)
                            } else {
                                ToastUtil.showLongRes(findActivity(), R.string.audio_too_short)
                            }
                            Logger.debug(TAG, "audioOutput = $audioPath")
                        }
                    }
                }
            })
    }

    /**
     * Set through setFragmentManager. While it is null, the camera does nothing and recording does
     * not start.
     */
    private var fragmentManager: FragmentManager? = null
    private var audioDialog: AudioRecordingDialogFragment? = null
    private var audioPath: String? = null
    private var recorder: AudioRecorder? = null
    /**
     * A non-null value means the next send updates this word instead of adding a new one. Only
     * showWord, send and the loading observer change it.
     */
    var modifyWord: GWord? = null
        private set

    fun setEvent(event: GEvent) {
        this.event = event
    }

    fun setFragmentManager(fm: FragmentManager) {
        this.fragmentManager = fm
    }

    /**
     * The send and audio paths read this field, so setEvent must be called before either path
     * runs; otherwise Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var event: GEvent

    /**
     * Enters edit mode: fills the field with the word's text, puts the caret at its end, or at 0
     * when the text is null, and focuses the field. The keyboard is shown only when the word view
     * model is not loading.
     */
    fun showWord(word: GWord) {
        modifyWord = word
        etInputText.text?.clear()
        etInputText.setText(word.text)
        etInputText.setSelection(word.text?.length ?: 0)
        etInputText.requestFocus()
        if (wordViewModel.loading.value != true) {
            DeviceUtil.showKeyboard(etInputText)
        }
    }

    /**
     * A full-screen modal dialog shown while the record button is held. onCreateDialog makes it
     * dim the screen behind it heavily, and onViewCreated makes it impossible to dismiss by back
     * or by touching outside, so only the release handler in InputBoxView closes it.
     */
    class AudioRecordingDialogFragment : DialogFragment() {

        companion object {
            const val TAG = "AudioRecordingDialogFragment"
        }

        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(R.layout.dialog_audio_recording, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            configureDialog()
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            return super.onCreateDialog(savedInstanceState).apply {
                window?.apply {
                    attributes?.apply {
                        dimAmount = 0.95f // 设置背景遮罩的透明度
                        // dimAmount takes effect only when FLAG_DIM_BEHIND is set, so the flag is
                        // added to the existing window flags.
                        flags = flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
                    }
                }
            }
        }

        private fun configureDialog() {
            dialog?.apply {
                // Making the dialog non-cancelable keeps the recording UI in place until the user
                // releases the button.
                setCancelable(false)
                setCanceledOnTouchOutside(false)
            }
        }
    }
}
