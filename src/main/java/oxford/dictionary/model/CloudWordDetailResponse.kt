package oxford.dictionary.model

/**
 * The Chinese character dictionary's answer (WordFallbackApi.queryZiDian).
 */
class CloudWordDetailResponse {
    var data: Detail? = null

    class Detail {
        var pinyin: String? = null
    }
}
