/*
 * Shows the text, or one asterisk per character when masked.
 */
package ext.view

import android.widget.TextView

fun TextView.setTextMasked(s: String?, isMasked: Boolean) {
    if (!isMasked) text = s
    else buildString { s?.indices?.forEach { _ -> append("*") } }.also { text = it }
}
