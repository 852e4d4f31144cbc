/*
 * Maps an OCR word to its text, for use as a joinToString transform.
 */
package ocr

import com.solravio.lib.api.aliyun.model.AliRecoData

val WordText :(AliRecoData.AliRecoDataWord) -> CharSequence = {
    it.text
}
