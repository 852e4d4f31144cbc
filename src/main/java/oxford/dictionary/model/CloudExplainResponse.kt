/*
 * Gson holder for the English dictionary's answer, with basic present only for a word it knows.
 */
package oxford.dictionary.model

import com.google.gson.annotations.SerializedName

/**
 * The English dictionary's answer for one word (WordDetailApi); basic is absent for a word it lacks.
 */
class CloudExplainResponse {
    var errorCode: String = ""
    var query: String = ""
    var translation: String = ""
    var basic: Basic? = null

    /**
     * The JSON key web is read into webExplains.
     */
    @SerializedName("web")
    var webExplains: List<WebExplain> = emptyList()

    class Basic {
        // These keys hold hyphens and cannot be Kotlin names, so each one is mapped by
        // SerializedName.
        @SerializedName("uk-phonetic")
        var ukPhonetic: String? = null

        @SerializedName("us-phonetic")
        var usPhonetic: String? = null

        @SerializedName("uk-speech")
        var ukSpeech: String? = null

        @SerializedName("us-speech")
        var usSpeech: String? = null

        var explains: List<String> = emptyList()
    }

    class WebExplain {
        var key: String = ""

        /**
         * The JSON key value is read into values.
         */
        @SerializedName("value")
        var values: List<String> = emptyList()
    }
}
