/*
 * Describes the JSON of a dictionary lookup response as nested Gson data classes. The top-level
 * object holds a list of results, and each result holds lexical entries. Each entry points to
 * related words, grammatical features, a category and pronunciations. Each @SerializedName ties a
 * property to its JSON key. Every property has a default, so Kotlin gives each class a no-arg
 * constructor, and keys missing from the JSON keep these empty values.
 */
package dictionary

import com.google.gson.annotations.SerializedName

/**
 * metadata is typed Any, so its contents are not mapped to a class; only results is read into
 * typed fields.
 */
data class GOxfordDictionRsp(

    @SerializedName("metadata")
    val metadata: Any = Any(),

    @SerializedName("results")
    val results: List<GOxfordDictRspResult> = emptyList()

) {

    /**
     * Pronunciations appear both here and inside each lexical entry, and both levels use the same
     * pronunciation class.
     */
    data class GOxfordDictRspResult(

        @SerializedName("id")
        val id: String = "",

        @SerializedName("language")
        val language: String = "",

        @SerializedName("type")
        val type: String = "",

        @SerializedName("word")
        val word: String = "",

        @SerializedName("lexicalEntries")
        val lexicalEntries: List<GOxfordDictRspResultLexical> = emptyList(),

        @SerializedName("pronunciations")
        val pronunciations: List<GOxfordDictRspResultPronunciation> = emptyList()

    )

    /**
     * compounds and phrases share the related-entity class (id, language, text), and
     * lexicalCategory defaults to an empty category object rather than null.
     */
    data class GOxfordDictRspResultLexical(

        @SerializedName("compounds")
        val compounds: List<GOxfordDictRspResultLexicalRelatedEntity> = emptyList(),

        @SerializedName("entries")
        val entries: List<GOxfordDictRspResultLexicalEntity> = emptyList(),

        @SerializedName("language")
        val language: String = "",

        @SerializedName("grammaticalFeatures")
        val grammaticalFeatures: List<GOxfordDictRspResultLexicalGrammatical> = emptyList(),

        @SerializedName("lexicalCategory")
        val lexicalCategory: GOxfordDictRspResultLexicalCategory = GOxfordDictRspResultLexicalCategory(),

        @SerializedName("phrases")
        val phrases: List<GOxfordDictRspResultLexicalRelatedEntity> = emptyList(),

        @SerializedName("pronunciations")
        val pronunciations: List<GOxfordDictRspResultPronunciation> = emptyList(),

        @SerializedName("root")
        val root: String = "",

        @SerializedName("text")
        val text: String = ""

    )

    data class GOxfordDictRspResultPronunciation(

        @SerializedName("audioFile")
        val audioFile: String = "",

        @SerializedName("phoneticNotation")
        val phoneticNotation: String = "",

        @SerializedName("phoneticSpelling")
        val phoneticSpelling: String = ""

    )

    data class GOxfordDictRspResultLexicalRelatedEntity(

        @SerializedName("id")
        val id: String = "",

        @SerializedName("language")
        val language: String = "",

        @SerializedName("text")
        val text: String = ""

    )

    /**
     * Only homographNumber is kept, as a String, so Gson drops any other entry fields in the JSON
     * while parsing.
     */
    data class GOxfordDictRspResultLexicalEntity(

        @SerializedName("homographNumber")
        val homographNumber: String = ""

    )

    data class GOxfordDictRspResultLexicalGrammatical(

        @SerializedName("id")
        val id: String = "",

        @SerializedName("type")
        val type: String = "",

        @SerializedName("text")
        val text: String = ""

    )

    data class GOxfordDictRspResultLexicalCategory(

        @SerializedName("id")
        val id: String = "",

        @SerializedName("text")
        val text: String = ""

    )

}
