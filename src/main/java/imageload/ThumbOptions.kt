package imageload

import com.bumptech.glide.request.RequestOptions

/** How the album button loads its thumbnail: centre-cropped. */
object ThumbOptions {
    fun defaults(): RequestOptions = RequestOptions().centerCrop()
}
