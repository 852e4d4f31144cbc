/*
 * Settings screen where the user picks the camera facing on a horizontal centered selector.
 * onCreateView inflates the layout. initView then fills the selector from the camera_facings
 * array, writes every new selection to AppSettings.cameraFacing and preselects the stored value.
 * Views are fetched through an id cache that onDestroyView clears, so no view from a destroyed
 * hierarchy is handed out.
 */
package app.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import app.R
import app.ui.BaseFragment
import com.solravio.module.camera.views.HorScrollCenterView
import settings.AppSettings

class SettingsFragment : BaseFragment() {

    companion object{
        const val TAG = "SettingsFragment"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun initView(root: View) {
        // The cast throws if the view is not found, because a null result cannot become a non-null
        // HorScrollCenterView.
        val hsc = findCachedView(R.id.llSettings) as HorScrollCenterView
        // The camera to open (0 front, 1 back); the camera engine reads what is stored here.
        hsc.setAdapter(ArrayAdapter(requireContext(), R.layout.capture_mode_item, R.id.capture_mode_name, resources.getStringArray(R.array.camera_facings)))
        hsc.setSelectChangedCall { index, _ -> AppSettings.cameraFacing = index }
        hsc.selectIndex(AppSettings.cameraFacing)
    }

    override fun onViewReady() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    private val viewCache: MutableMap<Int, View> = mutableMapOf()
    
    override fun clearViewCache() {
        viewCache.clear()
    }
    
    /**
     * Returns null before the fragment's view exists or when the id is absent, and such misses are
     * looked up again on the next call.
     */
    override fun findCachedView(id: Int): View? {
        var cached = viewCache[id]
        if (cached == null) {
            // only views that were actually found are cached
            cached = this.view?.findViewById<View>(id) ?: return null
            viewCache[id] = cached
        }
        return cached
    }

}
