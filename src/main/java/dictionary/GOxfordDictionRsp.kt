package dictionary

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every property has a default, so Kotlin also generates a no-argument constructor. The metadata
 * property is typed Any, so none of its contents can be read through typed properties.
 */
data class GOxfordDictionRsp(

    @c_2("metadata")
    val metadata: Any = Any(),

    @c_2("results")
    val results: List<GOxfordDictRspResult> = emptyList()

) {

    /**
     * These nested classes are not inner, so they can be created without a GOxfordDictionRsp
     * instance.
     */
    data class GOxfordDictRspResult(

        @c_2("id")
        val id: String = "",

        @c_2("language")
        val language: String = "",

        @c_2("type")
        val type: String = "",

        @c_2("word")
        val word: String = "",

        @c_2("lexicalEntries")
        val lexicalEntries: List<GOxfordDictRspResultLexical> = emptyList(),

        @c_2("pronunciations")
        val pronunciations: List<GOxfordDictRspResultPronunciation> = emptyList()

    )

    /**
     * lexicalCategory defaults to an instance with empty id and text instead of null.
     */
    data class GOxfordDictRspResultLexical(

        @c_2("compounds")
        val compounds: List<GOxfordDictRspResultLexicalRelatedEntity> = emptyList(),

        @c_2("entries")
        val entries: List<GOxfordDictRspResultLexicalEntity> = emptyList(),

        @c_2("language")
        val language: String = "",

        @c_2("grammaticalFeatures")
        val grammaticalFeatures: List<GOxfordDictRspResultLexicalGrammatical> = emptyList(),

        @c_2("lexicalCategory")
        val lexicalCategory: GOxfordDictRspResultLexicalCategory = GOxfordDictRspResultLexicalCategory(),

        @c_2("phrases")
        val phrases: List<GOxfordDictRspResultLexicalRelatedEntity> = emptyList(),

        @c_2("pronunciations")
        val pronunciations: List<GOxfordDictRspResultPronunciation> = emptyList(),

        @c_2("root")
        val root: String = "",

        @c_2("text")
        val text: String = ""

    )

    /**
     * Used for pronunciations on both the result and its lexical entries.
     */
    data class GOxfordDictRspResultPronunciation(

        @c_2("audioFile")
        val audioFile: String = "",

        @c_2("phoneticNotation")
        val phoneticNotation: String = "",

        @c_2("phoneticSpelling")
        val phoneticSpelling: String = ""

    )

    /**
     * Shared by compounds and phrases.
     */
    data class GOxfordDictRspResultLexicalRelatedEntity(

        @c_2("id")
        val id: String = "",

        @c_2("language")
        val language: String = "",

        @c_2("text")
        val text: String = ""

    )

    /**
     * homographNumber is held as a String, not a number.
     */
    data class GOxfordDictRspResultLexicalEntity(

        @c_2("homographNumber")
        val homographNumber: String = ""

    )

    data class GOxfordDictRspResultLexicalGrammatical(

        @c_2("id")
        val id: String = "",

        @c_2("type")
        val type: String = "",

        @c_2("text")
        val text: String = ""

    )

    data class GOxfordDictRspResultLexicalCategory(

        @c_2("id")
        val id: String = "",

        @c_2("text")
        val text: String = ""

    )

}
