/*
 * Resolves an entry-point object of type T from an activity, fragment, view or context by passing
 * the owner and the requested Class to c_2.a, wrapping the context's application context with
 * a_2.a first. The reified inline functions capture T::class.java at the call site and forward to
 * the matching Class-taking method.
 */
package app.entrypoint

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import uh.c_2
import yh.a_2

/**
 * Looks up entry points from an activity, fragment, view or context.
 */
public object EntryPointAccessor {
    @JvmStatic
    public fun <T> getEntryPointFromActivity(activity: Activity, entryPoint: Class<T>): T {
        return c_2.a(activity, entryPoint)
    }

    @JvmStatic
    public fun <T> getEntryPointFromFragment(fragment: Fragment, entryPoint: Class<T>): T {
        return c_2.a(fragment, entryPoint)
    }

    @JvmStatic
    public fun <T> getEntryPointFromView(view: View, entryPoint: Class<T>): T {
        return c_2.a(view, entryPoint)
    }

    @JvmStatic
    public fun <T> getEntryPointFromContext(context: Context, entryPoint: Class<T>): T {
        // Context lookups always go through the application context
        return c_2.a(a_2.a(context.applicationContext), entryPoint)
    }

    /**
     * Because the function is inline with a reified T, entryPointFromActivity<Foo>(activity)
     * passes Foo::class.java.
     */
    public inline fun <reified T> entryPointFromActivity(activity: Activity): T {
        return getEntryPointFromActivity(activity, T::class.java)
    }

    public inline fun <reified T> entryPointFromContext(context: Context): T {
        return getEntryPointFromContext(context, T::class.java)
    }

    public inline fun <reified T> entryPointFromFragment(fragment: Fragment): T {
        return getEntryPointFromFragment(fragment, T::class.java)
    }

    public inline fun <reified T> entryPointFromView(view: View): T {
        return getEntryPointFromView(view, T::class.java)
    }
}
