package app.ui

/**
 * Build settings of the app's store channel: this build is not the vivo one.
 */
object AppConfig {
    private const val VIVO = false
    private const val GOOGLE = false

    fun isVivo(): Boolean = VIVO

    fun isVivoNotGoogle(): Boolean = VIVO && !GOOGLE
}
