package app.widget

/**
 * Lets a caller take over a touch drag on a view. The points are fractions of the shown image
 * (0..1 across its width and height, outside that range when the finger is off the image).
 * [onDragStart] comes with the first touch and returns whether the caller takes the gesture; only
 * then do [onDrag] (each move) and [onDragEnd] (finger up or gesture cancelled) follow.
 */
interface OnViewDragInterceptListener {
    fun onDragStart(x: Float, y: Float): Boolean

    fun onDrag(x: Float, y: Float)

    fun onDragEnd(x: Float, y: Float)
}
