/*
 * Shows a bottom sheet that describes one dictation word, in either a Chinese-style or an
 * English-style layout. newInstance stores the word and a language flag in the arguments, and
 * onCreate reads them back. onCreateView inflates the layout the flag picks, then onViewCreated
 * fills that same layout. The flag must stay the same between these calls, because each binder
 * looks up ids that exist only in its own layout. Taps on phonetic text or speaker icons start
 * playback through GSpeaker, whose callbacks swap the matching icon between speaking and idle
 * drawables.
 */
package ui.wordmeaning

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.solravio.module.dictation.data.model.GWord
import dictation.R
import speech.GSpeaker

class WordMeaningSheetFragment : BottomSheetDialogFragment() {
    companion object {
        const val TAG = "WordMeaningSheetFragment"
        const val ARG_WORD = "args_word"
        const val ARG_ZHCN = "args_zhcn"

        /**
         * The word and flag go into the arguments bundle rather than constructor fields, so they
         * are still there when the framework rebuilds the fragment; GWord must be Parcelable for
         * putParcelable to take it.
         */
        fun newInstance(zhCN: Boolean, word: GWord): WordMeaningSheetFragment {
            val fragment = WordMeaningSheetFragment()
            val bundle = Bundle().apply {
                putBoolean(ARG_ZHCN, zhCN)
                putParcelable(ARG_WORD, word)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Both fields are overwritten in onCreate from the arguments; the false initializer never
     * reaches the layout choice, because a missing flag becomes true there.
     */
    private var word: GWord? = null
    private var zhCN: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.WordMeaningSheetStyle)
        // A missing bundle and a missing key both fall back to true, so a fragment created without
        // newInstance shows the Chinese layout.
        zhCN = arguments?.getBoolean(ARG_ZHCN, true) ?: true
        word = arguments?.getParcelable<GWord>(ARG_WORD)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This branch and the one in onViewCreated must stay paired, since bindZhCnLayout and
        // bindEnLayout find views by ids from their own layout only.
        return if (zhCN) {
            inflater.inflate(R.layout.fragment_word_meaning_zh, container, false)
        } else {
            inflater.inflate(R.layout.fragment_word_meaning_en, container, false)
        }
    }

    /**
     * Runs after onCreateView returns, so requireView inside the binders yields the layout just
     * inflated.
     */
    override fun onViewCreated(viewRoot: View, savedInstanceState: Bundle?) {
        if (zhCN) {
            bindZhCnLayout()
        } else {
            bindEnLayout()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindZhCnLayout() {
        val root = requireView()

        // 单词
        val wordText = root.findViewById<TextView>(R.id.wordText)
        wordText.text = word?.text

        // 音标
        val phoneticLayout = root.findViewById<LinearLayout>(R.id.phoneticLayout)
        // The bracketed text comes from the pinyin field; for example, "abc" is shown as "[abc]".
        val phonetic = word?.pinyin
        val wordPhonetic = root.findViewById<TextView>(R.id.wordPhonetic)
        // Only null hides the row; an empty pinyin still shows it, with nothing between the
        // brackets.
        if (phonetic != null) {
            wordPhonetic.text = "[$phonetic]"
            phoneticLayout.visibility = View.VISIBLE
        } else {
            phoneticLayout.visibility = View.GONE
        }

        val wordSpeakerIcon = root.findViewById<ImageView>(R.id.wordSpeakerIcon)
        // The icon is made visible whatever the pinyin value is, so speech stays reachable even
        // when the phonetic row is gone.
        wordSpeakerIcon.visibility=View.VISIBLE
        // 音标发音
        wordPhonetic.setOnClickListener { playWordSpeech(it) }
        // 喇叭发音
        wordSpeakerIcon.setOnClickListener { onImageClick(it) }

        // 拆分发音部分
        val pronunciation = word?.meaning
        val pronunciationText = root.findViewById<TextView>(R.id.pronunciationText)
        // The meaning is read as HTML, so tags in it turn into styling; null and empty both hide
        // the view.
        if (!pronunciation.isNullOrEmpty()) {
            pronunciationText.text = Html.fromHtml(pronunciation)
            pronunciationText.visibility = View.VISIBLE
        } else {
            pronunciationText.visibility = View.GONE
        }

        // 例句部分
        val example = word?.example
        val exampleText = root.findViewById<TextView>(R.id.exampleText)
        // Only null hides the example; an empty string leaves a visible, empty view.
        if (example != null) {
            exampleText.text = example
            exampleText.visibility = View.VISIBLE
        } else {
            exampleText.visibility = View.GONE
        }
    }

    private fun bindEnLayout() {
        val root = requireView()

        // 单词
        val wordText = root.findViewById<TextView>(R.id.enWordText)
        wordText.text = word?.text

        val ukPhonetic = word?.ukPhonetic
        val usPhonetic = word?.usPhonetic
        val phoneticRowsLayout = root.findViewById<LinearLayout>(R.id.phoneticRowsLayout)
        // The shared container is hidden only when both accents lack a phonetic; if one is
        // present, the per-accent checks below hide just the other row.
        if (ukPhonetic.isNullOrEmpty() && usPhonetic.isNullOrEmpty()) {
            phoneticRowsLayout.visibility = View.GONE
        } else {
            phoneticRowsLayout.visibility = View.VISIBLE
        }

        // 英式音标
        val ukPhoneticText = root.findViewById<TextView>(R.id.ukPhoneticText)
        val ukSpeakerIcon = root.findViewById<ImageView>(R.id.ukSpeakerIcon)
        if (ukPhonetic.isNullOrEmpty()) {
            ukPhoneticText.visibility = View.GONE
            ukSpeakerIcon.visibility = View.GONE
        } else {
            ukPhoneticText.visibility = View.VISIBLE
            ukSpeakerIcon.visibility = View.VISIBLE
            ukPhoneticText.text = context?.getString(R.string.tagFormat, ukPhonetic)
        }

        // 美式音标
        val usPhoneticText = root.findViewById<TextView>(R.id.usPhoneticText)
        val usSpeakerIcon = root.findViewById<ImageView>(R.id.usSpeakerIcon)
        if (usPhonetic.isNullOrEmpty()) {
            usPhoneticText.visibility = View.GONE
            usSpeakerIcon.visibility = View.GONE
        } else {
            usPhoneticText.visibility = View.VISIBLE
            usSpeakerIcon.visibility = View.VISIBLE
            usPhoneticText.text = context?.getString(R.string.categoryFormat, usPhonetic)
        }

        // Each explanation becomes a paragraph followed by a blank line, with "key : " in front
        // unless the key equals the word text ignoring case. For word "run" with entries run to
        // "to move" and noun to "a race", the text is "to move\n\nnoun : a race\n\n". Null or no
        // entries leave the builder empty, which hides the view.
        val explanationsContent = StringBuilder()
        word?.explanations?.forEach {
            if (!it.key.equals(word?.text, ignoreCase = true)) {
                explanationsContent.append(it.key).append(" ").append(":").append(" ")
            }
            explanationsContent.append(it.value).append("\n").append("\n")
        }
        // 发音部分
        val explanationsText = root.findViewById<TextView>(R.id.explanationsText)
        if (explanationsContent.isNotEmpty()) {
            explanationsText.visibility = View.VISIBLE
            explanationsText.text = explanationsContent.toString()
        } else {
            explanationsText.visibility = View.GONE
        }
        // 例句部分
        val example = word?.example
        val exampleText = root.findViewById<TextView>(R.id.enExampleText)
        if (example != null) {
            exampleText.text = example
            exampleText.visibility = View.VISIBLE
        } else {
            exampleText.visibility = View.GONE
        }
        // 英式音标发音
        root.findViewById<TextView>(R.id.ukPhoneticText)
            .setOnClickListener { playUkPhonetic(it) }
        // 英式喇叭发音
        root.findViewById<ImageView>(R.id.ukSpeakerIcon)
            .setOnClickListener { onUkIconClick(it) }
        // 美式音标发音
        root.findViewById<TextView>(R.id.usPhoneticText)
            .setOnClickListener { playUsPhonetic(it) }
        // 美式喇叭发音
        root.findViewById<ImageView>(R.id.usSpeakerIcon)
            .setOnClickListener { onUsIconClick(it) }
    }

    /**
     * Plays the word's own audio and does nothing when no word was passed. Each callback finds the
     * icon again through the nullable view, so a callback that arrives after the view is destroyed
     * does nothing instead of throwing. A failure restores the idle icon just as a normal finish
     * does.
     */
    private fun playWordSpeech(v: View) {
        word?.let {
            GSpeaker.playWordAudio(
                it,
                beforePlay = {
                    view?.findViewById<ImageView>(R.id.wordSpeakerIcon)
                        ?.setImageResource(R.drawable.speaking)
                },
                afterPlay = {
                    view?.findViewById<ImageView>(R.id.wordSpeakerIcon)
                        ?.setImageResource(R.drawable.speakerIdle)
                },
                failedCallback = {
                    view?.findViewById<ImageView>(R.id.wordSpeakerIcon)
                        ?.setImageResource(R.drawable.speakerIdle)
                })
        }
    }

    /**
     * Sends the icon tap on to wordPhonetic so both paths share one listener; unlike the UK and US
     * handlers, requireView here throws if the view is already gone.
     */
    private fun onImageClick(v: View) {
        // 点击图片播放

        requireView().findViewById<TextView>(R.id.wordPhonetic).performClick()
    }

    /**
     * Parses the stored UK audio URL and gives it to GSpeaker.playUrl, switching ukSpeakerIcon
     * between the speaking and idle drawables the same way playWordSpeech does for the word icon.
     */
    private fun playUkPhonetic(v: View) {
        // 播放英式音标逻辑
        val uri = Uri.parse(word?.ukPhoneticUrl)
        GSpeaker.playUrl(
            uri,
            beforePlay = {
                view?.findViewById<ImageView>(R.id.ukSpeakerIcon)
                    ?.setImageResource(R.drawable.speaking)
            },
            afterPlay = {
                view?.findViewById<ImageView>(R.id.ukSpeakerIcon)
                    ?.setImageResource(R.drawable.speakerIdle)
            },
            failedCallback = {
                view?.findViewById<ImageView>(R.id.ukSpeakerIcon)
                    ?.setImageResource(R.drawable.speakerIdle)
            }
        )
    }

    /**
     * Triggers the UK text's listener, so the icon and the text start the same playback; a null
     * view turns the tap into a no-op.
     */
    private fun onUkIconClick(v: View) {
        // 点击图片播放
        view?.findViewById<TextView>(R.id.ukPhoneticText)?.performClick()
    }

    /**
     * Same steps as playUkPhonetic, using the US URL and usSpeakerIcon.
     */
    private fun playUsPhonetic(v: View) {
        // 播放美式音标逻辑
        val uri = Uri.parse(word?.usPhoneticUrl)
        GSpeaker.playUrl(
            uri,
            beforePlay = {
                view?.findViewById<ImageView>(R.id.usSpeakerIcon)
                    ?.setImageResource(R.drawable.speaking)
            },
            afterPlay = {
                view?.findViewById<ImageView>(R.id.usSpeakerIcon)
                    ?.setImageResource(R.drawable.speakerIdle)
            },
            failedCallback = {
                view?.findViewById<ImageView>(R.id.usSpeakerIcon)
                    ?.setImageResource(R.drawable.speakerIdle)
            }
        )
    }

    /**
     * Mirrors onUkIconClick for the US row, sending the tap on to usPhoneticText.
     */
    private fun onUsIconClick(v: View) {
        // 点击图片播放
        view?.findViewById<TextView>(R.id.usPhoneticText)?.performClick()
    }
}
