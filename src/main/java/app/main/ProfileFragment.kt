/*
 * Shows the profile tab: inflates fragment_profile and embeds a SettingsFragment in
 * R.id.container_settings through the child fragment manager. onVisible restyles the status and
 * navigation bars each time it runs.
 */
package app.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar

import com.gyf.immersionbar.ImmersionBar

import app.settings.ui.SettingsFragment
import app.ui.BaseFragment

import app.R

class ProfileFragment: BaseFragment() {

    /**
     * Only touched after the tag check in initView, so a new instance is created only when none is
     * held.
     */
    private val settingsFragment: SettingsFragment by lazy { SettingsFragment() }

    override fun onVisible() {
        super.onVisible()
        // Sets dark status-bar icons and the navigation bar colour, and passes the toolbar as the
        // title bar so it is laid out below the status bar.
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .navigationBarColor(R.color.cor_f8f9fa)
            .titleBar(view?.findViewById<Toolbar>(R.id.toolbar))
            .init()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewReady() {
    }

    override fun initView(root: View) {
        // A settings fragment already held, kept over a new view or restored after a recreation,
        // is not added again.
        if (childFragmentManager.findFragmentByTag(SettingsFragment.TAG) != null) return
        val transaction = childFragmentManager.beginTransaction()
        transaction.add(R.id.container_settings, settingsFragment, SettingsFragment.TAG)
        // commitAllowingStateLoss lets the add go through even after state has been saved; in that
        // case the addition may be missing from the saved state.
        transaction.commitAllowingStateLoss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val TAG = "ProfileFragment"
    }
}
