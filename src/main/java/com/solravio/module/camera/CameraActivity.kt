/*
 * Activity, reached by an ARouter path, that shows a CameraFragment over the whole content area
 * and passes its launch intent's extras to the fragment as arguments.
 */
package com.solravio.module.camera

import camera.fragment.CameraFragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.gyf.immersionbar.ImmersionBar
import com.solravio.lib.base.BaseActivity

@Route(path = "/camera/router_activity_camera")
class CameraActivity : BaseActivity() {
    override fun initViewModel() {

    }

    var cameraFragment: CameraFragment? = null
    override fun initViews() {
        ImmersionBar.with(this).init()
        // A fragment already under TAG (restored with a recreated activity) is kept, and no new
        // one is added on this pass.
        val fragment = supportFragmentManager.findFragmentByTag(TAG)
        if (fragment != null) {
            cameraFragment = fragment as CameraFragment
        } else {
            if (cameraFragment == null) {
                cameraFragment = CameraFragment().apply {
                    arguments = intent.extras
                }
            }
            cameraFragment?.also {
                // The fragment fills android.R.id.content and is tagged with TAG, so the lookup
                // above finds it after the activity is recreated.
                supportFragmentManager.beginTransaction()
                    .add(android.R.id.content, cameraFragment!!, TAG).commit()
            }
        }
    }

    companion object {
        const val TAG = "CameraActivity"
    }

}
