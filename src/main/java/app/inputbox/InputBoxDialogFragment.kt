/*
 * Shows a dialog for editing one piece of text in one of two modes. The factories put either a
 * word and an event, or a text and an index, into the arguments; onCreate copies them into fields.
 * initViews fills the input from the word if there is one, otherwise from the text. On confirm, if
 * both a word and an event are present, WordsViewModel updates the word; otherwise an
 * InputRetEvent goes out on the default EventBus. In both cases the keyboard is hidden and the
 * dialog is dismissed.
 */
package app.inputbox

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.dictation.vm.WordsViewModel
import app.util.DeviceUtil
import com.gyf.immersionbar.ImmersionBar
import com.solravio.module.dictation.data.model.GEvent
import com.solravio.module.dictation.data.model.GWord
import org.greenrobot.eventbus.EventBus
import res.R

class InputBoxDialogFragment : DialogFragment() {

    /**
     * Scoped to this fragment by ViewModelProvider(this), and only created the first time
     * onConfirmClick needs it.
     */
    private val viewModel: WordsViewModel by lazy {
        ViewModelProvider(this).get(WordsViewModel::class.java)
    }

    /**
     * Only newModifyInstance sets this, together with event.
     */
    private var word: GWord? = null
    private var event: GEvent? = null
    private var text: String? = null
    /**
     * A missing key reads back as 0 from getInt, so an index omitted from the arguments becomes 0.
     */
    private var index = 0

    companion object {
        const val ARGS_WORD = "args_word"
        const val ARGS_EVENT = "args_event"
        const val ARGS_TEXT = "args_text"
        const val ARGS_INDEX = "args_index"

        const val TAG = "InputBoxDialogFragment"

        fun newModifyInstance(modifyWord: GWord, modifyEvent: GEvent): InputBoxDialogFragment {
            return InputBoxDialogFragment().apply {
                val args = Bundle()
                args.putParcelable(ARGS_WORD, modifyWord)
                args.putParcelable(ARGS_EVENT, modifyEvent)
                arguments = args
            }
        }

        /** The same dialog as [newInstance], under the name the older selection sheet calls. */
        fun create(text: String, index: Int = 0): InputBoxDialogFragment = newInstance(text, index)

        fun newInstance(text: String, index: Int = 0): InputBoxDialogFragment {
            return InputBoxDialogFragment().apply {
                val args = Bundle()
                args.putString(ARGS_TEXT, text)
                args.putInt(ARGS_INDEX, index)
                arguments = args
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.InputBoxDialog)
        // With no arguments, every field stays null and index stays 0, so the input opens empty
        // and confirming posts an event with a null textBefore.
        arguments?.also {
            word = it.getParcelable(ARGS_WORD)
            event = it.getParcelable(ARGS_EVENT)
            text = it.getString(ARGS_TEXT)
            index = it.getInt(ARGS_INDEX)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_input_box_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupImmersionBar()
        initViews()
    }

    private fun onKeyboardChanged(isOpen: Boolean, keyboardHeight: Int) {
        if (isOpen) {
            val editText = requireView().findViewById<AppCompatEditText>(R.id.etInputText)
            editText.requestFocus()
            // Puts the cursor after the existing text; for a five-character text, the selection is
            // at 5.
            editText.setSelection(editText.text?.length ?: 0)
        }
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    private fun onConfirmClick(view: View) {
        val editText = requireView().findViewById<AppCompatEditText>(R.id.etInputText)
        val modifyWord = word
        val modifyEvent = event
        // Both values are needed. A word without an event was still used to fill the input, but
        // confirming it posts an event whose textBefore is text, not the word's text.
        if (null != modifyWord && null != modifyEvent) {
            viewModel.updateWord(modifyEvent, modifyWord, editText.text.toString())
        } else {
            // Without a word and event to modify, the result goes back to the caller as an event
            EventBus.getDefault().post(
                InputRetEvent(
                    textBefore = text,
                    textAfter = editText.text.toString(),
                    index,
                )
            )
        }
        // setupImmersionBar asks for the keyboard to stay visible, so it is hidden here before
        // closing.
        DeviceUtil.hideKeyboard(editText)
        dismiss()
    }

    private fun initViews() {
        requireView().findViewById<LinearLayout>(R.id.llCancel).setOnClickListener {
            onCancelClick(it)
        }
        val modifyWord = word
        val editText = requireView().findViewById<AppCompatEditText>(R.id.etInputText)
        if (null != modifyWord) {
            editText.setText(modifyWord.text)
            editText.requestFocus()
        } else {
            editText.setText(text)
            editText.requestFocus()
        }
        requireView().findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            onConfirmClick(it)
        }
    }

    private fun setupImmersionBar() {
        // Runs before initViews. ADJUST_PAN moves the window contents instead of resizing them,
        // and the listener sends keyboard open and close changes to onKeyboardChanged.
        ImmersionBar.with(this)
            .statusBarColor(R.color.status_bar)
            .fitsSystemWindows(true)
            .keyboardMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN or
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
            )
            .keyboardEnable(true)
            .setOnKeyboardListener { isOpen, height ->
                onKeyboardChanged(isOpen, height)
            }
            .init()
    }

    /**
     * Carries the text given to newInstance, the input's text at confirm time, and the same index,
     * so the receiver can match the reply.
     */
    data class InputRetEvent(
        val textBefore: String?,
        val textAfter: String?,
        val index: Int,
    )
}
