/*
 * Holds one dictionary entry that Gson fills from the JSON keys named in each SerializedName. The
 * class has a no-argument constructor, so keys missing from the JSON keep the empty-string
 * defaults.
 */
package ocr

import com.google.gson.annotations.SerializedName

class DictEntry {
    @SerializedName("text")
    var text = ""

    @SerializedName("pinyin")
    var pinyin: String = ""

    @SerializedName("explain")
    var explain: String = ""

    @SerializedName("example")
    var example: String = ""

    @SerializedName("source")
    var source: String = ""

    @SerializedName("extra")
    var extra: String = ""

    @SerializedName("wordClass")
    var wordClass: String = ""

    @SerializedName("phrase")
    var phrase: String = ""

    /**
     * The JSON keys jin and fan map to simplified and traditional.
     */
    @SerializedName("jin")
    var simplified: String = ""

    @SerializedName("fan")
    var traditional: String = ""
}
