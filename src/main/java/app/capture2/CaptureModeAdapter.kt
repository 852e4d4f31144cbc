/*
 * Feeds a list of capture modes into an AdapterView, showing each mode's name string resource in a
 * row with one TextView. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package app.capture2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.capture.CaptureMode
import camera.R

class CaptureModeAdapter(val context: Context, val dataSource: List<CaptureMode>): BaseAdapter() {

    override fun getItem(position: Int): CaptureMode {
        return dataSource[position]
    }

    override fun getCount(): Int {
        return dataSource.size
    }

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val vh: ViewHolder?
        val item = getItem(position)
        var view = convertView

        // Build the view
        if (view != null) {
            vh = view.tag as ViewHolder
            vh.textView?.setText(item.nameRes)
        } else {
            // The row is inflated with a null parent, so the parent's layout params are not
            // applied. The holder is stored in the tag so that a recycled row skips findViewById.
            view = LayoutInflater.from(context).inflate(R.layout.capture_mode_item, null)
            vh = ViewHolder()
            view?.tag = vh
            vh.textView = view?.findViewById<TextView>(R.id.capture_mode_name)
            vh.textView?.setText(item.nameRes)
        }

        return view!!
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    class ViewHolder {
        var textView: TextView? = null
    }
}
