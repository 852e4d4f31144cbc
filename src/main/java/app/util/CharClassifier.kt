/*
 * Classifies single characters as Chinese, punctuation or whitespace and checks whole strings for
 * Chinese characters; the mask-exempt test combines the punctuation and whitespace tests.
 */
package app.util

object CharClassifier {

    /**
     * Every character of the literal becomes a member, including the bracket and backslash
     * characters; repeated characters collapse into one entry.
     */
    private val punctuationSet =
        "[`~!@#\$^&*()=|{}':;',\\[\\].<>/?~\uff01@#\uffe5\u2026\u2026&*\uff08\uff09\u2014\u2014|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c'\u3002\uff0c\u3001\uff1f]"
            .toCharArray()
            .toSet()

    @JvmStatic
    fun isChineseChar(c: Char) = c in '\u4e00'..'龥'

    fun isPunctuation(c: Char) = punctuationSet.contains(c)

    /** Kept as they are when a word is masked. */
    fun isMaskExempt(c: Char) = isPunctuation(c) || isWhitespace(c)

    @JvmStatic
    fun isWhitespace(c: Char) = (c == ' ' || c == '\n' || c == '\t' || c == '\r')

    /**
     * 判断字符串中是否包含中文
     * @param str 待校验字符串
     * @return 是否为中文
     *
     * 注意：不包含中文标点符号
     */
    @JvmStatic
    fun containsChinese(str: String?): Boolean {
        str ?: return false
        val chars = str.toCharArray()
        for (char in chars) {
            if (isChineseChar(char)) {
                return true
            }
        }
        return false
    }
}
