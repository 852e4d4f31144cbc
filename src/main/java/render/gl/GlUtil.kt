package render.gl

import android.opengl.GLES20
import android.util.Log
import app.util.Logger
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

object GlUtil {
    const val TAG = "GlUtil"
    /**
     * Bytes per float, used to size direct buffers.
     */
    const val FLOAT_SIZE_BYTES = 4

    /**
     * Checks to see if a GLES error has been raised.
     */
    @JvmStatic
    fun checkGlError(op: String) {
        // Each glGetError call returns and clears one error flag; any others stay pending for the
        // next check. Errors are only logged, never thrown, so callers carry on.
        val error = GLES20.glGetError()
        if (error != GLES20.GL_NO_ERROR) {
            val msg = "$op: glError 0x${Integer.toHexString(error)}"
            Log.e(TAG, msg)
        }
    }

    /**
     * Checks to see if the location we obtained is valid.  GLES returns -1 if a label
     * could not be found, but does not set the GL error.
     *
     *
     * Logs a RuntimeException if the location is invalid.
     */
    @JvmStatic
    fun checkLocation(location: Int, label: String) {
        // GLES returns -1 for an unknown name without raising a GL error. The exception is logged,
        // not thrown.
        if (location < 0) {
            Logger.error(TAG, RuntimeException("Unable to locate '$label' in program"))
        }
    }

    /**
     * Creates a new program from the supplied vertex and fragment shaders.
     *
     * @return A handle to the program, or 0 on failure.
     */
    fun createProgram(
        vertexShader: String,
        fragmentShader: String
    ): Int {
        val vertexShaderId: Int = compileShader(GLES20.GL_VERTEX_SHADER, vertexShader)
        if (vertexShaderId == 0) {
            return 0
        }
        val fragmentShaderId: Int = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader)
        if (fragmentShaderId == 0) {
            GLES20.glDeleteShader(vertexShaderId)
            return 0
        }
        val program = GLES20.glCreateProgram()
        checkGlError("glCreateProgram")
        if (program == 0) {
            Log.e(TAG, "Could not create program")
        }
        GLES20.glAttachShader(program, vertexShaderId)
        checkGlError("glAttachShader")
        GLES20.glAttachShader(program, fragmentShaderId)
        checkGlError("glAttachShader")
        GLES20.glLinkProgram(program)
        // The linked program keeps what it needs; the shaders are freed with it.
        GLES20.glDeleteShader(vertexShaderId)
        GLES20.glDeleteShader(fragmentShaderId)
        val linkStatus = IntArray(1)
        // Link failure is not reported through glGetError, so the status is queried. The info log
        // is read before the program is deleted, since deletion discards it.
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0)
        if (linkStatus[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "Could not link program: ")
            Log.e(TAG, GLES20.glGetProgramInfoLog(program))
            GLES20.glDeleteProgram(program)
            return 0
        }
        return program
    }

    /**
     * Compiles the provided shader source.
     *
     * @return A handle to the shader, or 0 on failure.
     */
    fun compileShader(
        shaderType: Int,
        source: String?
    ): Int {
        var shader = GLES20.glCreateShader(shaderType)
        checkGlError("glCreateShader type=$shaderType")
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        val compiled = IntArray(1)
        // A failed compile returns 0, which createProgram treats as failure. The log is read
        // before the shader is deleted.
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0)
        if (compiled[0] == 0) {
            Log.e(TAG, "Could not compile shader $shaderType:")
            Log.e(TAG, " " + GLES20.glGetShaderInfoLog(shader))
            GLES20.glDeleteShader(shader)
            shader = 0
        }
        return shader
    }

    fun createFloatBuffer(coords: FloatArray): FloatBuffer {
        // Allocate a direct ByteBuffer, using 4 bytes per float, and copy coords into it.
        val byteBuffer = ByteBuffer.allocateDirect(coords.size * FLOAT_SIZE_BYTES)
        byteBuffer.order(ByteOrder.nativeOrder())
        val floatBuffer = byteBuffer.asFloatBuffer()
        floatBuffer.put(coords)
        // put advanced the position to the end, so it is rewound for GL to read from the first
        // float.
        floatBuffer.position(0)
        return floatBuffer
    }

    /**
     * Generates a new framebuffer and returns its id.
     */
    fun generateFramebuffer(): Int {
        val frameBuffers = IntArray(1)
        // This needs a current GL context on the calling thread; without one the id is not a
        // usable object.
        GLES20.glGenFramebuffers(1, frameBuffers, 0)
        return frameBuffers[0]
    }

    /**
     * Generate a new texture and returns its id.
     */
    fun generateTexture(): Int {
        val textures = IntArray(1)
        GLES20.glGenTextures(1, textures, 0)
        return textures[0]
    }

    /**
     * 删除Texture
     */
    fun deleteTexture(textureHandle: Int) {
        // GL silently ignores 0 and names that no longer exist, so deleting twice is harmless.
        GLES20.glDeleteTextures(1, intArrayOf(textureHandle), 0)
    }

    /**
     * 删除FrameBuffer
     */
    fun deleteFramebuffer(framebufferHandle: Int) {
        GLES20.glDeleteFramebuffers(1, intArrayOf(framebufferHandle), 0)
    }
}
