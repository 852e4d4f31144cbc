package app.state

import frame.Timestamp
import model.CameraSize

/** What a frame is rendered at: the output size and the frame's time. */
class RenderInfo {
    var size: CameraSize = CameraSize(0, 0)
    var timestamp: Timestamp = Timestamp(0)
}
