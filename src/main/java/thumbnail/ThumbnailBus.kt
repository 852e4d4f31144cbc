package thumbnail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import events.ImageThumbEvent
import events.VideoThumbEvent

/** The album's newest image and video, for the camera's album button; empty until one is posted. */
object ThumbnailBus {
    private val images = MutableLiveData<ImageThumbEvent>()
    private val videos = MutableLiveData<VideoThumbEvent>()

    fun imageThumbs(): LiveData<ImageThumbEvent> = images

    fun videoThumbs(): LiveData<VideoThumbEvent> = videos
}
