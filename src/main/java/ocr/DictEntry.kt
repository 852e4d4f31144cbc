package ocr

import ub.c_2

/**
 * Every field defaults to an empty string, never null.
 */
class DictEntry {
    @c_2("text")
    var text = ""

    @c_2("pinyin")
    var pinyin: String = ""

    @c_2("explain")
    var explain: String = ""

    @c_2("example")
    var example: String = ""

    @c_2("source")
    var source: String = ""

    @c_2("jin")
    var simplified: String = ""

    @c_2("fan")
    var traditional: String = ""
}
