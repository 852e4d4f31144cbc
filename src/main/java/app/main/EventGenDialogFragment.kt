/*
 * Shows a dialog for generating an event on a given day. The GCalendar passed through newInstance
 * is read back from the arguments in onCreate, and onViewCreated then styles the window and wires
 * the views. Two tabs choose between the Chinese and English templates, and each one prefills the
 * content field. The generate button hands the type, the text and the day's millis to the
 * activity-scoped EventsViewModel and then closes the dialog. The setup helpers are companion
 * extensions on the fragment, so they can reach its private calendar and viewModel, and they need
 * the view to exist, so they run only from onViewCreated.
 */
package app.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.tabs.TabLayout
import com.gyf.immersionbar.ImmersionBar
import com.solravio.module.dictation.data.model.GCalendar
import app.util.Logger
import app.util.ToastUtil
import dictation.R
import app.dictation.vm.EventsViewModel

class EventGenDialogFragment : DialogFragment() {

    companion object {
        const val TAG = "EventGenDialogFragment"

        const val ARG_CALENDAR = "args_calendar"

        /**
         * The calendar travels as a Parcelable in the arguments bundle, so onCreate reads it back
         * under ARG_CALENDAR, and it is kept if the fragment is recreated.
         */
        fun newInstance(calendar: GCalendar) = EventGenDialogFragment().apply {
            arguments = bundleOf(ARG_CALENDAR to calendar)
        }

        private fun onKeyboardChanged(isPopup: Boolean, keyboardHeight: Int) {
        }

        private fun EventGenDialogFragment.setupTabs() {
            val firstTab = requireView().findViewById<TabLayout>(R.id.tlEventType).newTab().apply {
                setIcon(R.drawable.ic_add_chinese)
                setText(R.string.menu_add_chinese)
            }
            val secondTab = requireView().findViewById<TabLayout>(R.id.tlEventType).newTab().apply {
                setIcon(R.drawable.ic_add_english)
                setText(R.string.menu_add_english)
            }
            // Adding a tab to an empty TabLayout selects it at once, before the listener below is
            // attached, so the first tab starts out selected without filling the content.
            requireView().findViewById<TabLayout>(R.id.tlEventType).addTab(firstTab)
            requireView().findViewById<TabLayout>(R.id.tlEventType).addTab(secondTab)
            requireView().findViewById<TabLayout>(R.id.tlEventType)
                .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab) {
                        Logger.log(TAG, "onTabSelected() tab = $tab")
                        // Tabs are matched by identity against the two created above, and the
                        // chosen template replaces whatever the user has typed.
                        if (tab == firstTab) {
                            requireView().findViewById<EditText>(R.id.etContent).setText(R.string.event_content_chinese)
                        } else if (tab == secondTab) {
                            requireView().findViewById<EditText>(R.id.etContent).setText(R.string.event_content_english)
                        }
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab) {
                        Logger.log(TAG, "onTabUnselected() tab = $tab")
                    }

                    override fun onTabReselected(tab: TabLayout.Tab) {
                        Logger.log(TAG, "onTabReselected() tab = $tab")
                        // Refills only an empty field, so reselecting a tab keeps edited text but
                        // brings the template back after the field has been cleared.
                        if (requireView().findViewById<EditText>(R.id.etContent).text.isNullOrEmpty()) {
                            onTabSelected(tab)
                        }
                    }
                })
            // The first tab is already selected, so this reaches onTabReselected, and with the
            // field still empty that fills in the Chinese template.
            requireView().findViewById<TabLayout>(R.id.tlEventType).selectTab(firstTab)
        }

        private fun EventGenDialogFragment.setupViews() {
            requireView().findViewById<LinearLayout>(R.id.llClose).setOnClickListener {
                dismiss()
            }
            // A missing calendar leaves the date blank here, while generation below falls back to
            // today.
            requireView().findViewById<TextView>(R.id.tvDate).text = calendar?.toDisplayString()
            requireView().findViewById<TextView>(R.id.tvGenerate).setOnClickListener {
                // 校验输入
                if (requireView().findViewById<EditText>(R.id.etContent).text.isNullOrEmpty()) {
                    ToastUtil.showLongRes(requireContext(), R.string.tip_event_content_empty)
                    return@setOnClickListener
                }
                // 生成事件
                val isEnglish =
                    requireView().findViewById<TabLayout>(R.id.tlEventType).selectedTabPosition != 0
                // Position 0 is the first (Chinese) tab, so the event type is 0 for it and 1 for
                // the English tab; for example, with the second tab selected and no calendar,
                // addEvent gets 1, the typed text and today's millis.
                viewModel.addEvent(
                    if (isEnglish) 1 else 0,
                    requireView().findViewById<EditText>(R.id.etContent).text.toString(),
                    (calendar ?: GCalendar.createToday()).toMillis()
                )
                // Closes only after addEvent has been called; an empty field returns early above
                // and leaves the dialog open.
                dismiss()
            }
            setupTabs()
        }

        private fun EventGenDialogFragment.setupImmersionBar() {
            // Pans the window and keeps the keyboard shown while the dialog is up, and forwards
            // each keyboard show or hide, with its height, to onKeyboardChanged.
            ImmersionBar.with(this)
                .statusBarColor(R.color.event_gen_status_bar)
                .fitsSystemWindows(true)
                .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                .keyboardEnable(true)
                .setOnKeyboardListener { isPopup, keyboardHeight -> onKeyboardChanged(isPopup, keyboardHeight) }
                .init()
        }

    }

    /**
     * Taken from the activity's ViewModelProvider, so events added here go to the same instance
     * that any other fragment of that activity gets through the same call.
     */
    private val viewModel: EventsViewModel by lazy {
        ViewModelProvider(requireActivity()).get(EventsViewModel::class.java)
    }

    private var calendar: GCalendar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            STYLE_NO_TITLE,
            R.style.EventGenDialogStyle
        )
        // Null when no arguments or no calendar were supplied; the generate button then uses
        // today.
        calendar = arguments?.getParcelable(ARG_CALENDAR)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_event_gen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both helpers call requireView, which only works once onCreateView has returned the
        // inflated layout.
        setupImmersionBar()
        setupViews()
    }
}
