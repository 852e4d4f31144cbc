package camera.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment

/** A fragment that sets its views up once they exist, then loads its data. */
abstract class BaseViewFragment : Fragment() {

    abstract fun initViews(rootView: View)

    abstract fun loadData()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        loadData()
    }
}
