package speech

import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource

/**
 * Fetches the speech audio that is not on the device (synthesized speech and recorded
 * pronunciations) over HTTP, for ExoSpeaker's cache.
 */
class SpeechDataSource private constructor(upstream: DataSource) : DataSource by upstream {

    class Factory : DataSource.Factory {
        override fun createDataSource(): DataSource =
            SpeechDataSource(DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true).createDataSource())
    }
}
