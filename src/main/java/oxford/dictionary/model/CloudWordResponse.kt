/*
 * Gson holder for the Chinese word dictionary's answer: one optional entry whose fields stay null
 * when the answer leaves them out.
 */
package oxford.dictionary.model

/**
 * The Chinese word dictionary's answer (WordFallbackApi.queryCiDian, WordApi.queryWord).
 */
class CloudWordResponse {
    var data: CloudWordItem? = null

    class CloudWordItem {
        var word: String? = null
        var pinyin: String? = null
        var meaning: String? = null
        var extra: String? = null
        var example: String? = null
        var wordClass: String? = null
        var phrase: String? = null
    }
}
