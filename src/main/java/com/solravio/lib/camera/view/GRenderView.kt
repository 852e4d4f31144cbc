/*
 * Hosts an OpenGL ES 2 surface that is its own renderer, handing surface creation, size changes
 * and frame draws to a RenderController from its context; frames draw only on request.
 */
package com.solravio.lib.camera.view

import android.content.Context
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import android.view.View
import app.di.provide.RenderController
import app.di.provide.renderController
import javax.inject.Inject
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class GRenderView(context: Context, attrs: AttributeSet?) : GLSurfaceView(context, attrs),
    GLSurfaceView.Renderer {

    @Inject
    lateinit var cameraNgin: RenderController

    // What Hilt injected: the camera fragment's one controller, from the context it inflated this view with.
    init {
        cameraNgin = context.renderController()
    }

    /**
     * Runs after the init above, so cameraNgin is already set; the client version must come before
     * setRenderer, and the controller gets queueEvent and requestRender to run GL work and ask for
     * frames.
     */
    init {
        setEGLContextClientVersion(EGL_CONTEXT_VERSION)
        setRenderer(this)
        renderMode = RENDERMODE_WHEN_DIRTY
        cameraNgin.bindGlFunctions(::queueEvent, ::requestRender)
    }

    override fun onDrawFrame(gl: GL10?) {
        cameraNgin.drawFrame()
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        cameraNgin.setPreviewSize(width, height)
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        cameraNgin.onSurfaceCreated()
    }

    companion object {
        const val EGL_CONTEXT_VERSION = 2
    }
}
