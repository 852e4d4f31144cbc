package events

import android.net.Uri

/** The album's newest image. */
data class ImageThumbEvent(val uri: Uri)
