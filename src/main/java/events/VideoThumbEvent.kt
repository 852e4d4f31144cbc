package events

import android.net.Uri

/** The album's newest video. */
data class VideoThumbEvent(val uri: Uri)
