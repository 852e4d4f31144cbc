package voice

import android.net.Uri
import app.image.ResourceUris

/** The android.resource:// URI of one of the app's resources. */
fun uriOf(resId: Int): Uri = Uri.parse(ResourceUris.resourceUri(resId))
