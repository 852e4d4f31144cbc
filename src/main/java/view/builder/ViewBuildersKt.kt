/*
 * Extension builders that create a view in a context themed by the given theme, run the caller's
 * init block on it, attach it to an Activity, Context or ViewManager through ViewCreator, and
 * return it. The create variants are inline with a reified type so that ViewCreator.createView
 * receives T::class.java. The build variants instead take a factory that is handed the themed
 * context.
 */
package view.builder

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewManager
import view.creator.ViewCreator
import java.lang.reflect.InvocationTargetException

/**
 * 创建view并添加到Activity
 */
@Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
inline fun <reified T : View> Activity.createActivityView(theme: Int = 0, init: T.() -> Unit): T {
    // The themed context is made first so the view is built with that theme, and init runs before
    // the view is attached, so setup happens on a detached view.
    val themedContext = ViewCreator.createThemedContext(this, theme)
    val view = ViewCreator.createView(themedContext, T::class.java)
    init(view)
    ViewCreator.addToActivity(this, view)
    return view
}

/**
 * 创建view并添加到Context
 */
@Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
inline fun <reified T : View> Context.createContextView(theme: Int = 0, init: T.() -> Unit): T {
    val themedContext = ViewCreator.createThemedContext(this, theme)
    val view = ViewCreator.createView(themedContext, T::class.java)
    init(view)
    ViewCreator.addToContext(this, view)
    return view
}

/**
 * 创建view并添加到ViewManager
 */
@Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
inline fun <reified T : View> ViewManager.createViewManagerView(theme: Int = 0, init: T.() -> Unit): T {
    // The ViewManager interface has no context of its own, so ViewCreator.contextOf supplies the
    // base context to theme.
    val themedContext = ViewCreator.createThemedContext(ViewCreator.contextOf(this), theme)
    val view = ViewCreator.createView(themedContext, T::class.java)
    init(view)
    ViewCreator.addToViewManager(this, view)
    return view
}

/**
 * 用factory创建view并添加到Activity
 */
fun <T : View> Activity.buildActivityView(factory: (Context) -> T, theme: Int, init: T.() -> Unit): T {
    val themedContext = ViewCreator.createThemedContext(this, theme)
    // Whatever the factory returns is attached as it is, so the factory has to build with the
    // themed context it receives for the theme to apply.
    val view = factory(themedContext)
    init(view)
    ViewCreator.addToActivity(this, view)
    return view
}

/**
 * 用factory创建view并添加到Context
 */
fun <T : View> Context.buildContextView(factory: (Context) -> T, theme: Int, init: T.() -> Unit): T {
    val themedContext = ViewCreator.createThemedContext(this, theme)
    val view = factory(themedContext)
    init(view)
    ViewCreator.addToContext(this, view)
    return view
}

/**
 * 用factory创建view并添加到ViewManager
 */
fun <T : View> ViewManager.buildViewManagerView(factory: (Context) -> T, theme: Int, init: T.() -> Unit): T {
    val themedContext = ViewCreator.createThemedContext(ViewCreator.contextOf(this), theme)
    val view = factory(themedContext)
    init(view)
    ViewCreator.addToViewManager(this, view)
    return view
}
