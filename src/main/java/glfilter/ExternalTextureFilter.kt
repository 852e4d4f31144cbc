/*
 * Draws an external OES texture through GlFilter's quad, matrices and draw order. It swaps in a
 * samplerExternalOES fragment shader and the matching bind target.
 */
package glfilter

import android.opengl.GLES11Ext

class ExternalTextureFilter : GlFilter(fragmentShader = oesFragmentShaderSource) {
    init {
        // Set after the superclass has built the program, so drawGeometry binds the input to the
        // external target this shader samples from.
        textureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES
    }

    companion object {
        const val oesFragmentShaderSource =
            """
                #extension GL_OES_EGL_image_external : require
                precision mediump float;
                varying vec2 vTextureCoord;
                uniform samplerExternalOES uInputTexture;
                void main() {
                    gl_FragColor = texture2D(uInputTexture, vTextureCoord);
                }
            """
    }
}
