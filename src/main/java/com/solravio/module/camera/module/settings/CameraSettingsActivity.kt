/*
 * Activity, reached by an ARouter path, that styles the status bar and shows a SettingsFragment
 * over the whole content area, reusing one restored with the activity.
 */
package com.solravio.module.camera.module.settings

import app.settings.SettingsFragment
import app.ui.BaseFragment
import camera.fragment.R
import com.alibaba.android.arouter.facade.annotation.Route
import com.gyf.immersionbar.ImmersionBar
import com.solravio.lib.base.BaseActivity

@Route(path = "/camera/router_activity_camera_settings")
class CameraSettingsActivity : BaseActivity() {

    override fun initViewModel() {

    }

    var settingsFragment: BaseFragment? = null
    override fun initViews() {
        // The ImmersionBar settings (color from a resource, content fitted to system windows) take
        // effect only when init is called.
        val bar = ImmersionBar.with(this)
        bar.fitsSystemWindows(true)
        bar.statusBarColor(R.color.status_bar_color)
        bar.init()

        // The lookup and the add below share this literal tag, not the companion TAG, so a
        // restored fragment is found under it.
        val fragment = supportFragmentManager.findFragmentByTag("CameraActivity")
        if (fragment != null) {
            // An existing fragment (restored with a recreated activity) is kept and nothing is
            // added on this pass.
            settingsFragment = fragment as BaseFragment
        } else {
            if (settingsFragment == null) {
                settingsFragment = SettingsFragment()
            }
            settingsFragment?.also {
                supportFragmentManager.beginTransaction()
                    .add(android.R.id.content, settingsFragment!!, "CameraActivity").commit()
            }
        }
    }

    companion object {
        const val TAG = "SettingsActivity"
    }

}
