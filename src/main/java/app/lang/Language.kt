package app.lang

/**
 * A language of the speech services, with its code in their requests.
 */
enum class Language(val code: String) {
    CHINESE("zh-CHS"),
    ENGLISH("en")
}
