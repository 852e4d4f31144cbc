/*
 * Turns OCR word results into a reading layout. Each word's four corner points become an
 * axis-aligned rect. Words are sorted by top and split into rows whenever a top falls outside a
 * band around the previous word. Each row is then split into clusters of overlapping words.
 * groupIntoLines writes each word's rect field before any comparison, and both the row test and
 * isOverlap read that field.
 */
package ocr

import android.graphics.RectF

import app.util.Logger

import com.solravio.lib.api.aliyun.model.AliRecoData

import kotlin.math.max
import kotlin.math.min

const val TAG = "AliOCRDataExt"


/**
 * Reads corners 0 and 3 as the left side, 0 and 1 as the top, 1 and 2 as the right and 2 and 3 as
 * the bottom. It takes the outer value of each pair so a slanted quad is fully enclosed. Fewer
 * than four positions throws.
 */
fun AliRecoData.AliRecoDataWord.wordRect(): RectF {
    val left = min(positions[0].x, positions[3].x)
    val top = min(positions[0].y, positions[1].y)
    val right = max(positions[1].x, positions[2].x)
    val bottom = max(positions[2].y, positions[3].y)
    return RectF(
        left.toFloat(),
        top.toFloat(),
        right.toFloat(),
        bottom.toFloat()
    )
}

/**
 * Checks whether two rects overlap, widening the vertical extent of both by [interval].
 */
fun isOverlap(
    r1: RectF,
    r2: RectF,
    interval: Float
): Boolean {
    // Horizontal tests are strict, so rects that touch edges still overlap. Vertically up to 2 ×
    // interval of gap is allowed: with r1.bottom 10, r2.top 14 and interval 3, 13 < 11 is false,
    // so they overlap.
    return !(r1.right < r2.left || r1.bottom + interval < r2.top - interval || r2.right < r1.left || r2.bottom + interval < r1.top - interval)
}


/**
 * Groups the recognized words into rows by their vertical position, then splits each row
 * into clusters of overlapping words ordered from left to right.
 */
fun AliRecoData.groupIntoLines(): List<List<List<AliRecoData.AliRecoDataWord>>> {
    val lines = mutableListOf<MutableList<AliRecoData.AliRecoDataWord>>()

    val words = mutableListOf<AliRecoData.AliRecoDataWord>()
    this.words.forEach {
        it.rect = it.wordRect()
        words += it
    }

    val iterator = words.sortedBy { it.rect.top }.iterator()

    var prevWord: AliRecoData.AliRecoDataWord? = null
    var currentLine: MutableList<AliRecoData.AliRecoDataWord>? = null

    while (iterator.hasNext()) {
        val word = iterator.next()
        // do-while(false) lets break skip the code that opens a new row.
        do {
            if (currentLine != null && prevWord != null) {
                val thisTop = word.rect.top
                // With the previous word at top 100 and bottom 120, the band is 90..130. A top of
                // 125 joins the row and 131 opens a new one. The comparison is against the
                // previous word, not the row's first word, so a row can drift downward.
                val prevTopLine = prevWord!!.rect.bottom + (prevWord!!.rect.height() / 2)
                val prevBottomLine = prevWord!!.rect.top - (prevWord!!.rect.height() / 2)
                if (thisTop <= prevTopLine && word.rect.top >= prevBottomLine) {
                    currentLine!!.add(word)
                    break
                }
            }
            currentLine = mutableListOf()
            lines += currentLine!!
            currentLine!!.add(word)
        } while (false)
        prevWord = word
    }

    val clusteredLines = mutableListOf<MutableList<List<AliRecoData.AliRecoDataWord>>>()

    lines.forEach {

        val clusters = mutableListOf<List<AliRecoData.AliRecoDataWord>>()

        // Words not yet clustered. Each word in left order claims every remaining word that
        // overlaps it, itself included. Overlap is checked only against that seed, not
        // transitively. A word already claimed yields an empty group.
        val remaining = it.toMutableList()

        val byLeft = it.sortedBy{
            it.rect.left
        }.iterator()

        while (byLeft.hasNext()) {
            val currentWord = byLeft.next()

            val group = mutableListOf<AliRecoData.AliRecoDataWord>()

            if(remaining.isNotEmpty()) {
                val toBeRemoved = mutableListOf<AliRecoData.AliRecoDataWord>()
                remaining.forEach {
                    // The vertical slack is half the seed word's height.
                    val overlaps = isOverlap(currentWord.rect, it.rect, currentWord.height / 2f)
                    Logger.debug(TAG, "${currentWord.text} vs ${it.text} => ${currentWord.rect} vs ${it.rect} => isOverlap = ${overlaps}")
                    if (currentWord == it || overlaps) {
                        toBeRemoved.add(it)
                    }
                }

                group.addAll(toBeRemoved)
                remaining.removeAll(toBeRemoved)
            }

            if (group.isNotEmpty()) {
                clusters.add(group)
            }
        }

        if(clusters.isNotEmpty()) {
            clusteredLines.add(clusters)
        }
    }

    clusteredLines.forEach{

        it.forEach{
            Logger.debug(TAG, it.joinToString ("###", transform = WordText))

        }

    }

    // Rows run top to bottom and clusters follow the order of their leftmost seed. Words inside a
    // cluster keep the row's top-sorted order.
    return clusteredLines
}
