package app.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment

/**
 * The screens' fragment: subclasses inflate their own view, then initView and onViewReady run
 * once it exists; onVisible runs on resume and when a hidden fragment is shown again.
 */
abstract class BaseFragment : Fragment() {

    abstract fun initView(root: View)

    abstract fun onViewReady()

    open fun onVisible() {}

    open fun findCachedView(id: Int): View? = view?.findViewById(id)

    open fun clearViewCache() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        onViewReady()
    }

    override fun onResume() {
        super.onResume()
        if (!isHidden) onVisible()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && isResumed) onVisible()
    }
}
