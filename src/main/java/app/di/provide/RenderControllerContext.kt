package app.di.provide

import android.content.Context
import android.content.ContextWrapper

/**
 * The camera fragment's context for the views it inflates: it carries the fragment's one
 * RenderController, which GRenderView and the two camera bars take in their constructors.
 */
class RenderControllerContext(base: Context, val controller: RenderController) : ContextWrapper(base)

/** The RenderController of the camera fragment that inflated a view with this context. */
fun Context.renderController(): RenderController {
    var context: Context? = this
    while (context is ContextWrapper) {
        if (context is RenderControllerContext) return context.controller
        context = context.baseContext
    }
    throw IllegalStateException("not inflated by the camera fragment")
}
