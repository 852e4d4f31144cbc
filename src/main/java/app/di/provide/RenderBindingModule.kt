/*
 * Maps RenderControllerImpl to the RenderController interface through one abstract method.
 */
package app.di.provide

import hi.c_2
import sh.a_2
import sh.h_2
import uh.e_2

@h_2
@e_2(wh.c_2::class)
abstract class RenderBindingModule {

    @a_2
    @c_2
    abstract fun provideRenderController(ngin: RenderControllerImpl): RenderController
}
