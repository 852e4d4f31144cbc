/*
 * Renders one input texture onto a full-screen quad with a shader program, either to the default
 * framebuffer or into an offscreen RenderTexture that it returns. The constructor compiles the
 * program and fills the vertex and texture-coordinate buffers. draw picks the target, then calls
 * onBeforeDraw, drawGeometry and onAfterDraw in that order, and unbinds the offscreen target.
 * drawGeometry uploads the MVP and texture matrices held in fields, binds the input on unit 0 and
 * draws a four-vertex strip. Subclasses change the shaders, texture target or hooks, and release
 * frees the program and framebuffer.
 */
package glfilter

import android.opengl.GLES20
import android.opengl.Matrix
import app.state.RenderInfo
import app.util.Logger
import com.solravio.lib.render.opengl.GTexture
import java.nio.FloatBuffer
import render.gl.FILL
import render.gl.FIT
import render.gl.GlUtil
import render.gl.RenderTexture
import render.gl.ViewMatrix
import render.gl.bindTexture
import render.gl.clear
import render.gl.release
import render.gl.toGTexture
import render.gl.unbindFramebuffer
import model.CameraSize

/**
 * The default shaders pass the texture through unchanged; subclasses hand other sources to this
 * constructor.
 */
open class GlFilter(
    vertexShader: String = vertexShaderSource,
    fragmentShader: String = fragmentShaderSource
) : TextureFilter {

    companion object {
        const val tag = "GFilter"
        /**
         * Positions are aPosition times uMVPMatrix; texture coordinates are transformed by
         * uTextureMatrix and only x and y reach the fragment shader.
         */
        const val vertexShaderSource =
            """
            uniform mat4 uMVPMatrix;
            uniform mat4 uTextureMatrix;
            attribute vec4 aPosition;
            attribute vec4 aTextureCoord;
            varying vec2 vTextureCoord;
            void main() {
                gl_Position = uMVPMatrix * aPosition;
                vTextureCoord = (uTextureMatrix * aTextureCoord).xy;
            }
        """
        const val fragmentShaderSource =
            """
            precision mediump float;
            varying vec2 vTextureCoord;
            uniform sampler2D uInputTexture;
            void main() {
                gl_FragColor = texture2D(uInputTexture, vTextureCoord);
            }
        """

        /**
         * Corners in strip order bottom-left, bottom-right, top-left, top-right, so four vertices
         * make two triangles covering clip space from -1 to 1.
         */
        val vertexCoords = floatArrayOf(
            -1f, -1f,
            1f, -1f,
            -1f, 1f,
            1f, 1f
        )
        /**
         * Same corner order as vertexCoords, mapping the quad onto the whole texture from 0 to 1.
         */
        val textureCoords = floatArrayOf(
            0f, 0f,
            1f, 0f,
            0f, 1f,
            1f, 1f
        )
    }

    var program: Int
    var textureTarget = GLES20.GL_TEXTURE_2D

    var vertexBuffer: FloatBuffer
    var textureBuffer: FloatBuffer
    /**
     * When true, draw renders into framebuffer and returns its texture; when false it draws to the
     * default framebuffer and returns null.
     */
    open var offscreen = false
    /**
     * Starts as identity and is overwritten in place by setMvpMatrix; drawGeometry uploads it on
     * each draw.
     */
    val mvpMatrix =    FloatArray(16)
    val textureMatrix= FloatArray(16)
    var inputTextureLocation: Int = 0

    /**
     * Owned by this filter: created in draw, replaced when the size changes and released in
     * release.
     */
    var framebuffer: RenderTexture? = null

    /**
     * The array must hold x,y pairs for at least four vertices in strip order, since drawGeometry
     * reads two floats per vertex and draws 4 vertices.
     */
    open fun setVertexCoords(vertexArray: FloatArray) {
        vertexBuffer = GlUtil.createFloatBuffer(vertexArray)
    }

    open fun setTextureCoords(textureArray: FloatArray) {
        textureBuffer = GlUtil.createFloatBuffer(textureArray)
    }

    /**
     * Identity matrices mean a texture with no scaleMode or transformMatrix maps the whole texture
     * onto the whole quad.
     */
    init {
        Matrix.setIdentityM(mvpMatrix, 0)
        Matrix.setIdentityM(textureMatrix, 0)

        // Runs in the constructor before any subclass init block, so a subclass can only set
        // fields such as textureTarget after the program exists.
        program = GlUtil.createProgram(vertexShader, fragmentShader)
        vertexBuffer = GlUtil.createFloatBuffer(vertexCoords)
        textureBuffer = GlUtil.createFloatBuffer(textureCoords)
    }

    override fun draw(inputTexture: GTexture, renderInfo: RenderInfo): GTexture? {
        GlUtil.checkGlError("drawTexture before")
        GLES20.glUseProgram(program)
        GlUtil.checkGlError("glUseProgram")

        if (this.offscreen) {
            // Made on the first draw, and made again at the new size when the render size changes.
            if (this.framebuffer?.width != renderInfo.size.width ||
                this.framebuffer?.height != renderInfo.size.height
            ) {
                // On the first draw framebuffer is null, so null != width holds and a target at,
                // say, 1280x720 is made; later draws at 1280x720 skip this block.
                this.framebuffer?.release()
                this.framebuffer = RenderTexture(
                    null,
                    renderInfo.size.width,
                    renderInfo.size.height
                )
            }
            this.framebuffer?.let { it.clear() }
        } else {
            // Binding framebuffer 0 keeps an offscreen target left bound by an earlier filter from
            // receiving this draw.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
            GLES20.glViewport(0, 0, renderInfo.size.width, renderInfo.size.height)
        }
        // The hooks run with this program and target already bound, so a subclass can set extra
        // uniforms before the quad is drawn.
        onBeforeDraw(inputTexture, renderInfo)
        drawGeometry(inputTexture, renderInfo)
        onAfterDraw(inputTexture, renderInfo)

        if (this.offscreen) {
            this.framebuffer?.let { it.unbindFramebuffer() }
        }

        // The offscreen result is handed on as the next filter's input; on-screen draws return
        // null.
        return if (this.offscreen) this.framebuffer?.toGTexture() else null
    }

    open fun setFloatUniform(location: Int, value: Float) {
        GLES20.glUniform1f(location, value)
    }

    open fun setIntUniform(location: Int, value: Int) {
        GLES20.glUniform1i(location, value)
    }

    /**
     * Picks the upload call by array length: 9 and 16 are taken as 3x3 and 4x4 matrices, not
     * transposed, and any other length above 4 as an array of single floats. For example, the
     * 16-float mvpMatrix goes through glUniformMatrix4fv.
     */
    open fun setFloatArrayUniform(location: Int, value: FloatArray) {
        when (value.size) {
            1 -> GLES20.glUniform1f(location, value[0])
            2 -> GLES20.glUniform2fv(location, 1, value, 0)
            3 -> GLES20.glUniform3fv(location, 1, value, 0)
            4 -> GLES20.glUniform4fv(location, 1, value, 0)
            9 -> GLES20.glUniformMatrix3fv(location, 1, false, value, 0)
            16 -> GLES20.glUniformMatrix4fv(location, 1, false, value, 0)
            else -> GLES20.glUniform1fv(location, value.size, value, 0)
        }
    }

    /**
     * The result is a 4x4 matrix, not a coordinate array, and drawGeometry copies it into
     * mvpMatrix.
     */
    fun getTextureCoords(texture: GTexture, renderSize: CameraSize): FloatArray {
        // FIT fits, FILL crops, and any other value stretches the texture into the render size.
        return when (texture.scaleMode) {
            FIT -> ViewMatrix.createFitMatrix(
                texture.width, texture.height,
                renderSize.width, renderSize.height
            )

            FILL -> ViewMatrix.createCropMatrix(
                texture.width, texture.height,
                renderSize.width, renderSize.height
            )

            else -> ViewMatrix.createStretchMatrix(
                texture.width, texture.height,
                renderSize.width, renderSize.height
            )
        }
    }

    /**
     * Looks up the name in this filter's program and passes the result with the name to
     * GlUtil.checkLocation.
     */
    open fun getAttribLocation(attribute: String): Int {
        val location = GLES20.glGetAttribLocation(program, attribute)
        GlUtil.checkLocation(location, attribute)
        return location
    }

    open fun getUniformLocation(uniform: String): Int {
        val location = GLES20.glGetUniformLocation(program, uniform)
        GlUtil.checkLocation(location, uniform)
        return location
    }

    /**
     * Locations are looked up on each call, so a replacement shader is expected to declare
     * aPosition, aTextureCoord, uMVPMatrix, uTextureMatrix and uInputTexture.
     */
    open fun drawGeometry(texture: GTexture, renderInfo: RenderInfo) {
        val aPositionHandle: Int = getAttribLocation("aPosition")
        val aTextureHandle: Int = getAttribLocation("aTextureCoord")
        val uMVPMatrixHandle: Int = getUniformLocation("uMVPMatrix")
        val uTextureMatrixHandle: Int = getUniformLocation("uTextureMatrix")

        // Two floats per vertex, tightly packed, read from the client-side vertexBuffer.
        GLES20.glVertexAttribPointer(
            aPositionHandle,
            2,
            GLES20.GL_FLOAT,
            false,
            GlUtil.FLOAT_SIZE_BYTES * 2,
            vertexBuffer
        )
        GlUtil.checkGlError("glVertexAttribPointer aPosition")
        GLES20.glEnableVertexAttribArray(aPositionHandle)
        GlUtil.checkGlError("glEnableVertexAttribArray aPosition")

        GLES20.glVertexAttribPointer(
            aTextureHandle,
            2,
            GLES20.GL_FLOAT,
            false,
            GlUtil.FLOAT_SIZE_BYTES * 2,
            textureBuffer
        )
        GlUtil.checkGlError("glVertexAttribPointer aTextureCoord")
        GLES20.glEnableVertexAttribArray(aTextureHandle)
        GlUtil.checkGlError("glEnableVertexAttribArray aTextureCoord")

        // With a null scaleMode or transformMatrix, the matrix from the previous draw stays in
        // effect.
        texture.scaleMode?.let { setMvpMatrix(getTextureCoords(texture, renderInfo.size)) }
        texture.transformMatrix?.let { setTextureMatrix(it) }

        // Uploaded after the optional updates above, so the uniforms match whatever the fields
        // hold now.
        setFloatArrayUniform(uMVPMatrixHandle, mvpMatrix)
        setFloatArrayUniform(uTextureMatrixHandle, textureMatrix)

        /** bind the texture to the given texture and location slot. */
        inputTextureLocation = getUniformLocation("uInputTexture")
        // Unit 0 with textureTarget, which is GL_TEXTURE_2D here and the external target in
        // ExternalTextureFilter.
        texture.bindTexture(
            inputTextureLocation,
            textureUnit = 0,
            textureTarget
        )

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GlUtil.checkGlError("glDrawArrays")

        // Disabled again so these enabled arrays do not carry over into later draws.
        GLES20.glDisableVertexAttribArray(aPositionHandle)
        GLES20.glDisableVertexAttribArray(aTextureHandle)
    }

    /**
     * Copies into the existing 16-float array; null leaves it as is, a shorter array replaces only
     * the leading elements, and a longer one throws.
     */
    open fun setMvpMatrix(matrix: FloatArray?) {
        matrix?.copyInto(mvpMatrix)
    }

    open fun setTextureMatrix(matrix: FloatArray?) {
        matrix?.copyInto(textureMatrix)
    }

    /**
     * Empty by default; it runs after the program and target are bound and before drawGeometry.
     */
    open fun onBeforeDraw(inputTexture: GTexture, renderInfo: RenderInfo) {
        /* Do Nothing */
    }

    open fun onAfterDraw(inputTexture: GTexture, renderInfo: RenderInfo) {
        /* Do Nothing */
    }

    override fun release() {
        Logger.log(tag, "release")
        GLES20.glDeleteProgram(program)
        // clear on a FloatBuffer only resets its position and limit; the buffers stay allocated.
        vertexBuffer.clear()
        textureBuffer.clear()
        program = 0
        // The offscreen framebuffer and its texture, made in draw.
        framebuffer?.release()
        framebuffer = null
    }
}
