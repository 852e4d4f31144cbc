package model

/** A width and height in pixels: a camera's preview or picture size, or a render target's. */
data class CameraSize(val width: Int, val height: Int)
