/*
 * Provides the camera helper and the render component, returning a new CameraHelperImpl and a new
 * GlRenderComponent from each call of their provider methods.
 */
package app.di.provide

import android.content.Context
import gi.b_2
import hi.c_2
import sh.h_2
import sh.i_2
import uh.e_2
import id.CameraHelper
import id.CameraHelperImpl

@h_2
@e_2(wh.c_2::class)
object RenderProvidersModule {

    @i_2
    @c_2
    fun provideCameraHelper(@b_2 appContext: Context): CameraHelper {
        return CameraHelperImpl()
    }

    @i_2
    @c_2
    fun provideRenderComponent(@b_2 appContext: Context): RenderComponent {
        return GlRenderComponent()
    }
}
