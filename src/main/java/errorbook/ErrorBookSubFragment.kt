/*
 * Shows one paged error-book list and handles taps and long presses on its rows.
 * ErrorBookViewModel is created with the zhCN flag read from arguments and supplies PagingData
 * through LiveData. onViewReady observes that LiveData, and onWordsChanged hands each emission to
 * the ErrorBookPageAdapter that initView installs on the RecyclerView. Taps open a meaning sheet
 * or an event's word list. Long presses open a popup menu at the last recorded touch point, and
 * onWordMenuItem handles its items. zhCN must be set in onCreate before viewModel is first read,
 * because the lazy factory captures it then.
 */
package errorbook

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.paging.PagingData
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.alibaba.android.arouter.launcher.ARouter

import com.solravio.lib.base.widgets.AwardRecyclerView
import com.solravio.lib.base.widgets.AwardRelativeLayout
import com.solravio.module.dictation.data.model.GEvent
import com.solravio.module.dictation.data.model.GWord
import com.solravio.module.dictation.module.misc.WebViewActivity
import com.solravio.module.dictation.module.word.WordsActivity

import kotlinx.coroutines.launch

import dictation.R

import ui.wordmeaning.WordMeaningSheetFragment

import speech.GSpeaker

import app.ui.BaseFragment

import app.dictation.vm.WordsViewModel

import java.net.URLEncoder

class ErrorBookSubFragment : BaseFragment() {

    companion object {

        const val TAG = "ErrorBookSubFragment"

        const val ARG_ZH_CN = "error_book_zhcn"

        /**
         * Stores zhCN in the arguments bundle so the flag survives fragment recreation and
         * onCreate can read it back.
         */
        fun newInstance(zhCN: Boolean): ErrorBookSubFragment =
            ErrorBookSubFragment().apply {
                val bundle = Bundle()
                bundle.putBoolean(ARG_ZH_CN, zhCN)
                this.arguments = bundle
            }

    }

    /**
     * Last touch position inside the root layout, written by the touch hook in initView and used
     * to place the popup anchor on long press.
     */
    private var offsetX = 0f
    private var offsetY = 0f

    private var zhCN = true

    /**
     * Lazy so it is built on first read, after onCreate has set zhCN; read earlier, it would be
     * created with the default true. The provider keeps one instance per fragment, so the
     * factory's flag matters only when that instance is first created.
     */
    private val viewModel: ErrorBookViewModel by lazy {
        ViewModelProvider(this,ErrorBookViewModel.ViewModelFactory(zhCN)).get(ErrorBookViewModel::class.java)
    }
    private val listViewModel: WordsViewModel by lazy {
        ViewModelProvider(this).get(
            WordsViewModel::class.java
        )
    }

    override fun onViewReady () {
        viewModel.words.observe(viewLifecycleOwner) {
            onWordsChanged(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // A missing key yields true, but missing arguments altogether yield false.
        zhCN = arguments?.getBoolean(ARG_ZH_CN, true) ?: false
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.e, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.j0, container, false)
    }

    override fun initView(root: View) {

        // for record offset
        requireView().findViewById<AwardRelativeLayout>(R.id.y6).interceptTouchHandler = {
            offsetX = it?.x ?: 0f
            offsetY = it?.y ?: 0f
            false
        }

        ((requireView().findViewById<AwardRecyclerView>(R.id.H6)).itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        // Vertical list with a divider drawn from R.drawable.i3 when that drawable resolves;
        // otherwise the divider keeps its default drawable.
        requireView().findViewById<AwardRecyclerView>(R.id.H6).apply {
            layoutManager = LinearLayoutManager(this@ErrorBookSubFragment.context, RecyclerView.VERTICAL, false)
            val divider = DividerItemDecoration(requireContext(), RecyclerView.VERTICAL)
            ContextCompat.getDrawable(requireContext(), R.drawable.i3)?.let {
                divider.setDrawable(it)
            }
            addItemDecoration(divider)
            adapter = ErrorBookPageAdapter(requireContext(), zhCN,ErrorBookPageAdapter.DiffCallback).apply {
                setOnWordClickListener {
                    // wordType tags the row type. 0 is a word, 100 is an event header inserted by
                    // the view model, and 101 is the empty-list placeholder, which ignores clicks.
                    when(it.wordType) {
                        // word row
                        0 -> {
                            WordMeaningSheetFragment.newInstance(zhCN,it).show(childFragmentManager,"WordMeaningSheetFragment")
                        }
                        // event header row
                        100 -> {
                            (it.cachedValue as? GEvent)?.let {
                                // Opens WordsActivity for the header's event, passing the event
                                // and an args_error_only flag of true.
                                startActivity(Intent(requireContext(), WordsActivity::class.java).putExtra("args_event", it).putExtra("args_error_only", true))
                            }
                        }
                        else -> {}
                    }
                }
                // Moves the oa view to the last touch point so the PopupMenu anchored to it opens
                // where the row was pressed.
                setOnWordLongClickListener { word ->
                    requireView().findViewById<View>(R.id.oa).x = offsetX
                    requireView().findViewById<View>(R.id.oa).y = offsetY
                    PopupMenu(this@ErrorBookSubFragment.context, requireView().findViewById<View>(R.id.oa)).let {
                        // Rows of wordType 0 and 1 get their own menus. Any other wordType gets no
                        // inflated items.
                        when(word.wordType) {
                            0 -> {
                                it.menuInflater.inflate(R.menu.g, it.menu)
                            }
                            1 -> {
                                it.menuInflater.inflate(R.menu.f, it.menu)
                            }
                            else -> {}
                        }
                        // The listener captures the pressed row's GWord, so each menu action works
                        // on that word rather than on an adapter position.
                        it.setOnMenuItemClickListener { item ->
                            onWordMenuItem(word,item)
                        }
                        it.show()
                    }
                }
            }
        }
    }

    /**
     * submitData suspends while this PagingData generation is being presented, so it runs in a
     * coroutine on the fragment's lifecycleScope instead of inside the observer.
     */
    private fun onWordsChanged (words: PagingData<GWord>) {
        lifecycleScope.launch {
            (requireView().findViewById<AwardRecyclerView>(R.id.H6).adapter as? ErrorBookPageAdapter)?.submitData(words)
        }
    }

    /**
     * Handles the three popup actions and always returns true, marking the click as consumed even
     * for ids it does not match.
     */
    private fun onWordMenuItem(word: GWord, item: MenuItem): Boolean {
        when (item.itemId) {

            R.id.l6 -> {
                // Deletion needs confirmation: the dialog cannot be cancelled by back or an
                // outside tap, and only the positive button calls deleteWord.
                AlertDialog.Builder(requireContext(), R.style.a)
                    .setCancelable(false)
                    .setMessage(R.string.W3)
                    .setNegativeButton(R.string.R, null)
                    .setPositiveButton(R.string.V) { _, _ ->
                        listViewModel.deleteWord(word)
                    }
                    .create().show()
            }

            R.id.S6 -> {
                // Rows with null text skip the search. Otherwise the text is URL-encoded as UTF-8
                // so spaces and non-ASCII characters survive, placed in the wd query parameter of
                // a web search page, and opened in WebViewActivity.
                word.text?.let {
                    WebViewActivity.start(
                        requireContext(),
                        it,
                        String.format(
                            "https://www.baidu.com/s?cl=3&wd=%s",
                            URLEncoder.encode(it, Charsets.UTF_8.name())
                        )
                    )
                }
            }

            R.id.A7 -> {
                GSpeaker.speakWord(word)
            }

        }
        return true
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }

}
