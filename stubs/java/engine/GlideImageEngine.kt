/*
 * Stand-in for the album picker library's Glide image engine (see picker/MediaPicker.kt): the
 * stand-in picker shows the system's picker, which loads its own thumbnails, so this carries nothing.
 */
package engine

class GlideImageEngine
