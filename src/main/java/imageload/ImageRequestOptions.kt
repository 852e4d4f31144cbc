package imageload

import com.bumptech.glide.request.RequestOptions
import resources.R

/**
 * Glide options shared by the screens' images.
 */
object ImageRequestOptions {
    fun avatarOptions(): RequestOptions = RequestOptions.circleCropTransform()
        .placeholder(R.drawable.ic_account_placeholder)
        .error(R.drawable.ic_account_placeholder)
}
