package app.settings.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import res.R
import speech.VoiceOwnerMgr

/**
 * Chooses the Chinese and the English speaker: a language switch, then one of the four voices of
 * that language, stored at once for the next speech request.
 */
class SpeakerVoiceDialogFragment : DialogFragment() {

    private var isChinese = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A dialog theme with a minimum width, so that both groups of speakers show whole.
        setStyle(STYLE_NO_TITLE, R.style.SpeakerVoiceDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_speaker_voice, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val options = view.findViewById<RadioGroup>(R.id.rgSpeakerOptions)
        view.findViewById<RadioGroup>(R.id.rgSpeakerLanguage).setOnCheckedChangeListener { _, checkedId ->
            isChinese = checkedId == R.id.rbSpeakerChinese
            options.check(VoiceOwnerMgr.getSpeakerViewId(isChinese))
            showIcon(view)
        }
        options.check(VoiceOwnerMgr.getSpeakerViewId(isChinese))
        showIcon(view)
        options.setOnCheckedChangeListener { _, checkedId ->
            VoiceOwnerMgr.setVoiceOwnerByViewId(checkedId, isChinese)
            showIcon(view)
        }
    }

    private fun showIcon(view: View) {
        VoiceOwnerMgr.getSpeakerIcon(isChinese)?.let { view.findViewById<ImageView>(R.id.ivSpeakerIcon).setImageResource(it) }
    }

    companion object {
        const val TAG = "SpeakerVoiceDialogFragment"

        fun show(fm: FragmentManager) = SpeakerVoiceDialogFragment().show(fm, TAG)
    }
}
