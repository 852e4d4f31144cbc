package stats

/**
 * Word counts of one event: all, correct (flag 1) and wrong (flag 2).
 */
class WordCounts {
    var totalCount: Int = 0
    var correctCount: Int = 0
    var incorrectCount: Int = 0
}
