package app.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.R
import app.ui.BaseFragment
import com.solravio.module.camera.views.HorScrollCenterView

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
        // findCachedView returns null when the view is missing, and the cast then throws.
        val hsc = findCachedView(R.id.llSettings) as HorScrollCenterView
        hsc.selectItem(1)
    }

    override fun onViewReady() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed view tree; clearing stops a recreated view from
        // getting stale ones.
        clearViewCache()
    }

    private val viewCache: MutableMap<Int, View> = mutableMapOf()
    
    override fun clearViewCache() {
        viewCache.clear()
    }
    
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
