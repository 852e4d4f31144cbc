/*
 * Runs a block inside a named trace section, ending the section in finally so it closes even when
 * the block throws.
 */
package ext.os

import androidx.core.os.TraceCompat.beginSection
import androidx.core.os.TraceCompat.endSection

@Deprecated(
    "Use androidx.tracing.Trace instead",
    ReplaceWith("trace(sectionName)", imports = arrayOf("androidx.tracing.trace"))
)
inline fun <T> trace(sectionName: String, block: () -> T): T {
    beginSection(sectionName)
    try {
        return block.invoke()
    } finally {
        endSection()
    }
}
