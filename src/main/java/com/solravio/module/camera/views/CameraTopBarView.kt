/*
 * Builds the camera top bar, with a cancel button and a camera-switch button. The switch button
 * calls switchCamera on the RenderController taken from the inflating context. The cancel button
 * posts a PhotoEvt with a null Uri on the default EventBus; this is the same event type the bottom
 * bar posts with a saved photo's Uri. The cancel button shows only in photo mode, and this is
 * checked once, after the first attach.
 */
package com.solravio.module.camera.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.di.provide.renderController
import app.di.provide.RenderController
import org.greenrobot.eventbus.EventBus
import camera.fragment.R
import com.google.android.material.imageview.ShapeableImageView
import com.solravio.lib.base.eventbus.PhotoEvt
import viewmodel.ConfigViewModel
import viewmodel.TopBarViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewTreeViewModelStoreOwner
import javax.inject.Inject

class CameraTopBarView : FrameLayout {

    @Inject
    lateinit var cameraNgin: RenderController

    // What Hilt injected: the camera fragment's one controller, from the context it inflated this view with.
    init {
        cameraNgin = context.renderController()
    }

    private val topBarViewModel: TopBarViewModel by lazy {
        ViewModelProvider(ViewTreeViewModelStoreOwner.get(this)!!).get(TopBarViewModel::class.java)
    }
    /**
     * The view model is resolved on its first read, and !! throws if the view tree has no store
     * owner, so refreshVisibility waits for attach.
     */
    private val configViewModel: ConfigViewModel by lazy {
        ViewModelProvider(ViewTreeViewModelStoreOwner.get(this)!!).get(ConfigViewModel::class.java)
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    ) {
        initLayout()
    }

    private fun initLayout() {
        LayoutInflater.from(context).inflate(R.layout.view_camera_top_bar, this)
        // Click listeners are bound at once because they never touch the view models; only the
        // visibility check has to wait.
        bindClickListeners()
        // The ViewTree owner backing the view models is only reachable once attached
        if (isAttachedToWindow) {
            refreshVisibility()
        } else {
            addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(view: View) {
                    // The listener removes itself, so refreshVisibility runs on the first attach
                    // only.
                    removeOnAttachStateChangeListener(this)
                    refreshVisibility()
                }

                override fun onViewDetachedFromWindow(view: View) {}
            })
        }
    }

    private fun refreshVisibility() {
        // The visibility is set a single time, so a later change to isPhotoMode leaves the cancel
        // button as it is.
        findViewById<ShapeableImageView>(R.id.ivCancel).visibility =
            if (configViewModel.isPhotoMode) VISIBLE else GONE
    }

    private fun bindClickListeners() {
        findViewById<ShapeableImageView>(R.id.ivCancel).setOnClickListener(::postEmptyPhotoEvent)
        findViewById<ShapeableImageView>(R.id.ivSwitchCamera).setOnClickListener(::onSwitchCameraClick)
    }

    private fun postEmptyPhotoEvent(view: View) {
        // The null Uri is what separates this from the bottom bar's PhotoEvt, which carries a
        // saved file's Uri, so any subscriber must accept null.
        EventBus.getDefault().post(PhotoEvt(null))
    }

    private fun onSwitchCameraClick(view: View) {
        cameraNgin.switchCamera()
    }
}
