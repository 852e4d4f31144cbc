package frame

/** A frame's time, in nanoseconds as SurfaceTexture gives it. */
class Timestamp(val nanos: Long) {
    fun millis(): Long = nanos / 1_000_000
}
