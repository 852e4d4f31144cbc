/*
 * A bottom sheet for one language's dictation settings: manual mode, voice, random order, interval
 * between words and speech speed. Switch and interval changes go to a view model shared with the
 * host activity, while voice and speed go to VoiceOwnerMgr. Choosing a voice or a speed plays a
 * sample right away. Observation is set up in onAttach and the views in onViewCreated. The confirm
 * button runs the optional listener and then dismisses the sheet.
 */
package dictation.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.dictation.vm.SettingsViewModel
import app.util.DeviceUtil
import app.util.Logger
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textview.MaterialTextView
import com.suke.widget.SwitchButton
import dictation.R
import speech.GSpeaker
import speech.VoiceOwnerMgr
import speech.speed
import voice.uriOf

class DictationSettingsFragment() : BottomSheetDialogFragment() {
    // The language travels in the arguments, so a sheet the system recreates keeps it.
    constructor(isChinese: Boolean) : this() {
        arguments = Bundle().apply { putBoolean("args_is_chinese", isChinese) }
    }
    /**
     * requireArguments throws if the sheet was built with the no-arg constructor and no arguments
     * were set.
     */
    private val isChinese: Boolean get() = requireArguments().getBoolean("args_is_chinese")
    /**
     * A plain field, so a sheet the system recreates has no listener until setOnConfirmListener is
     * called again.
     */
    private var onConfirmListener: (() -> Unit)? = null
    private val viewModel: SettingsViewModel by lazy {
        // Activity scoped: the factory runs only on the first request, and later sheets in the
        // same activity get that instance whatever isChinese they pass.
        ViewModelProvider(
            requireActivity(),
            SettingsViewModel.SettingsViewModelFactory(isChinese)
        ).get(SettingsViewModel::class.java)
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        observeViewModel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DictationSettingsSheet)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_dictation_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    private fun observeViewModel() {
        // Observed with the fragment as owner, so callbacks come only once it is started, after
        // the view exists that updateDurationVisibility needs.
        viewModel.manualModeState.observe(this) { manual ->
            updateDurationVisibility(manual)
        }
    }

    private fun updateDurationVisibility(manual:Boolean) {
        // INVISIBLE rather than GONE keeps the label and spinner space, so the sheet does not
        // change height when manual mode flips.
        requireView().findViewById<TextView>(R.id.tv_reminder_duration).visibility = if (manual) View.INVISIBLE else View.VISIBLE
        requireView().findViewById<Spinner>(R.id.spinner_reminder_duration).visibility = if (manual) View.INVISIBLE else View.VISIBLE
    }

    private fun setupViews() {
        // 关闭按钮
        requireView().findViewById<MaterialTextView>(R.id.tv_confirm).setOnClickListener {onConfirmClick(it)}

        // 手动模式开关
        requireView().findViewById<SwitchButton>(R.id.switch_reminder).apply {
            setOnCheckedChangeListener { view, isChecked -> onManualModeToggled(view, isChecked) }
            isChecked = viewModel.isManualMode
            requireView(). findViewById<TextView>(R.id.tv_reminder).setTextColor(if (isChecked) DeviceUtil.getColor(R.color.text_checked) else DeviceUtil.getColor(R.color.text_unchecked))
        }

        requireView().findViewById<RadioGroup>(R.id.rg_voice).apply {
            // The saved voice is checked before the listener is attached, so opening the sheet
            // neither plays a sample nor rewrites the owner.
            check(VoiceOwnerMgr.getSpeakerViewId(isChinese))
            setOnCheckedChangeListener { group, checkedId -> onVoiceOptionChanged(group, checkedId) }
            // checkedRadioButtonId is -1 when nothing is checked, which gives the unchecked color.
            requireView().findViewById<TextView>(R.id.tv_voice).setTextColor(if (checkedRadioButtonId>0) DeviceUtil.getColor(R.color.text_checked) else DeviceUtil.getColor(R.color.text_unchecked))
        }

        // 随机顺序开关
        requireView().findViewById<SwitchButton>(R.id.switch_sound).apply {
            setOnCheckedChangeListener { view, isChecked -> onRandomOrderToggled(view, isChecked) }
            isChecked = viewModel.isRandomOrder
            requireView().findViewById<TextView>(R.id.tv_sound).setTextColor(if (isChecked) DeviceUtil.getColor(R.color.text_checked) else DeviceUtil.getColor(R.color.text_unchecked))
        }

        // 间隔时长选项
        val currentDuration = viewModel.intervalSeconds
        // indexOf returns -1 for a saved interval not in durations, and the second entry is
        // selected instead.
        val position = viewModel.durations.indexOf(currentDuration).takeIf { it != -1 } ?: 1
        requireView().findViewById<Spinner>(R.id.spinner_reminder_duration).apply {
            setSelection(position)
        }
        requireView().findViewById<Spinner>(R.id.spinner_reminder_duration).setOnItemSelectedListener(object:
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Assumes spinner entries line up with durations. The spinner also reports its
                // first selection after layout, so this runs once on opening.
                viewModel.intervalSeconds = viewModel.durations[position]
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        })

        requireView().findViewById<Spinner>(R.id.spinner_speed).apply {
            // 初始化语速的旋转条状态
            val initialSelection = when (VoiceOwnerMgr.speed) {
                0.50F -> 0
                0.75F -> 1
                1.00F -> 2
                1.25F -> 3
                1.50F -> 4
                else -> 2 // 默认值
            }
            setSelection(initialSelection)
        }

        // The speed listener is attached only after 500 ms, so the selection the spinner reports
        // on first layout plays no sample.
        requireView().findViewById<Spinner>(R.id.spinner_speed).postDelayed({ this.bindSpeedSpinner() }, 500)
    }

    private fun bindSpeedSpinner() {
        // view? is used because the sheet may be closed before the delayed call runs, and then
        // nothing is bound.
        view?.findViewById<Spinner>(R.id.spinner_speed)?.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Reverses the table in setupViews, and any position outside 0 to 4 falls back to
                // 1.00.
                VoiceOwnerMgr.speed = when (position) {
                    0 -> 0.5F
                    1 -> 0.75F
                    2 -> 1.00F
                    3 -> 1.25F
                    4 -> 1.5F
                    else -> 1.00F
                }
                // When the current speaker has an icon, its URI plays at the new speed; otherwise
                // the language's sample text is spoken.
                VoiceOwnerMgr.getSpeakerIcon(isChinese)?.let {
                    GSpeaker.speakUri(uriOf(it), VoiceOwnerMgr.speed)
                }
                    ?: GSpeaker.speakText(DeviceUtil.getFormattedString(if (isChinese) R.string.voice_sample_zh else R.string.voice_sample_other), isChinese)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        })
    }

    private fun onConfirmClick(view: View) {
        // The listener runs before dismiss, while the sheet is still attached.
        onConfirmListener?.invoke()
        this.dismiss()
    }

    private fun onManualModeToggled(view: SwitchButton?, isChecked: Boolean) {
        requireView().findViewById<TextView>(R.id.tv_reminder).setTextColor(if (isChecked) DeviceUtil.getColor(R.color.text_checked) else DeviceUtil.getColor(R.color.text_unchecked))
        viewModel.setManualMode(isChecked)
    }

    private fun onVoiceOptionChanged(group: RadioGroup?, checkedId: Int) {
        // The new owner is stored before the sample plays, so getSpeakerIcon returns the newly
        // chosen speaker.
        VoiceOwnerMgr.setVoiceOwnerByViewId(checkedId, isChinese)
        VoiceOwnerMgr.getSpeakerIcon(isChinese)?.let {
            GSpeaker.speakUri(uriOf(it), VoiceOwnerMgr.speed)
        }
            ?: GSpeaker.speakText(DeviceUtil.getFormattedString(if (isChinese) R.string.voice_sample_zh else R.string.voice_sample_other), isChinese)

        // Only logs; ids other than these four fall through silently.
        when (checkedId) {
            R.id.option_voice_boy1 -> {
                Logger.debug(TAG, "select option_voice_boy1")
            }

            R.id.option_voice_boy2 -> {
                Logger.debug(TAG, "select option_voice_boy2")
            }

            R.id.option_voice_girl1 -> {
                Logger.debug(TAG, "select option_voice_girl1")
            }

            R.id.option_voice_girl2 -> {
                Logger.debug(TAG, "select option_voice_girl2")
            }
        }
    }

    private fun onRandomOrderToggled(view: SwitchButton?, isChecked: Boolean) {
        requireView().findViewById<TextView>(R.id.tv_sound).setTextColor(if (isChecked) DeviceUtil.getColor(R.color.text_checked) else DeviceUtil.getColor(R.color.text_unchecked))
        // Color and view model are updated together so the label matches the stored setting.
        viewModel.setRandomOrder(isChecked)
    }

    // 设置回调方法
    fun setOnConfirmListener(listener: (() -> Unit)?) {
        // Passing null removes the listener, and confirm then only dismisses.
        this.onConfirmListener = listener
    }

    companion object {
        const val TAG = "DictationSettingsFragment"
    }
}
