/*
 * Shows a toolbar over a TabLayout and ViewPager whose pages come from ErrorBookPagerAdapter.
 * initView runs the setup in a fixed order: toolbar, then two tabs labelled from common_chinese
 * and common_english, then the pager adapter.
 */
package errorbook

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.R
import app.ui.BaseFragment
import app.util.DeviceUtil
import com.gyf.immersionbar.ImmersionBar
import com.solravio.lib.base.BaseActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout

/**
 * @Description: 中英文切换页
 * @Path: errorbook
 */

class LanguageTabFragment : BaseFragment() {
    /**
     * Each access runs findViewById again, and requireView throws when no view exists, so these
     * work only between onCreateView and onDestroyView.
     */
    private val tabLayout: TabLayout get() = requireView().findViewById(R.id.tab_layout)
    private val viewPager: ViewPager get() = requireView().findViewById(R.id.view_pager)
    private val toolbarContainer: Toolbar get() = requireView().findViewById(R.id.toolbar_container)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_language_tab, container, false)
    }


    /**
     * The passed root is unused; views are found through requireView.
     */
    override fun initView(root: View) {
        initViews()
    }

    override fun onViewReady() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupTabs() {
        val chineseTab = tabLayout.newTab().apply {
            text = DeviceUtil.getString(R.string.common_chinese)
        }
        val englishTab = tabLayout.newTab().apply {
            text = DeviceUtil.getString(R.string.common_english)
        }
        tabLayout.addTab(chineseTab)
        tabLayout.addTab(englishTab)
        // At this point the pager has no adapter yet, because setupViewPager runs after this.
        tabLayout.setupWithViewPager(viewPager)

    }

    private fun setupToolbar() {
        activity?.let {
            // With no activity attached the bar setup is skipped; a host that is not a
            // BaseActivity makes this cast throw.
            val baseActivity = it as BaseActivity
            baseActivity.setSupportActionBar(toolbarContainer)
            baseActivity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            baseActivity.supportActionBar?.setDisplayShowTitleEnabled(false)
        }
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .navigationBarColor(R.color.nav_bar)
            .titleBar(toolbarContainer)
            .init()
    }


    private fun setupViewPager() {
        // childFragmentManager ties the page fragments to this fragment's lifecycle.
        val pagerAdapter = ErrorBookPagerAdapter(childFragmentManager)
        viewPager.apply {
            adapter = pagerAdapter
        }
    }

    private fun initViews() {
        setupToolbar()
        setupTabs()
        setupViewPager()
    }

}
