/*
 * Builds the paged error-book list for one language flag. A Pager loads GWord pages from
 * GWordsRepository, maps each page through withExplanations, and interleaves synthetic header and
 * placeholder rows. The resulting stream is exposed as cached LiveData. The flag is fixed per
 * instance, so the nested ViewModelFactory passes it in at creation.
 */
package errorbook

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.insertSeparators
import androidx.paging.map
import app.util.JsonUtil

import com.solravio.module.dictation.data.model.GWord

import dictation.repo.GEventsRepository
import dictation.repo.GWordsRepository

import kotlinx.coroutines.flow.map

class ErrorBookViewModel(private val zhCN: Boolean) : ViewModel() {

    companion object {
        const val TAG = "ErrorBookViewModel"

        const val PAGE_SIZE = 20
    }

    /**
     * Trace for words with eventIds 5, 5, 7: the pair (null, first) gives a header for event 5,
     * the equal pair gives nothing, (second, third) gives a header for event 7, and (third, null)
     * falls to null. An empty list reaches only (null, null). cachedIn keeps the loaded pages in
     * viewModelScope, so re-observing does not reload them.
     */
    val words: LiveData<PagingData<GWord>> = Pager(
        PagingConfig(PAGE_SIZE),
        pagingSourceFactory = { GWordsRepository.getWordPager(zhCN) }
    )
        .flow
        .map { pagingDataFrom ->
            // 100: event header before each event's words, 101: placeholder for an empty list
            pagingDataFrom.map { withExplanations(it) }.insertSeparators<GWord, GWord> { before, after ->
                if (before == null && after != null) {
                    GWord().apply {
                        wordType = 100
                        cachedValue = GEventsRepository.getEventById(after.eventId)
                    }
                } else if (before != null && after != null && before.eventId != after.eventId) {
                    GWord().apply {
                        wordType = 100
                        cachedValue = GEventsRepository.getEventById(after.eventId)
                    }
                } else if (before == null && after == null) {
                    GWord().apply {
                        wordType = 101
                    }
                } else {
                    null
                }
            }
        }
        .asLiveData().cachedIn(viewModelScope)

    /** English words keep their explanations as JSON in pinyin, as the word list reads them. */
    private fun withExplanations(word: GWord): GWord = word.apply {
        // Mutates and returns the same instance; Chinese rows pass through unchanged, and a null
        // pinyin leaves explanations as they were.
        if (!zhCN) pinyin?.let { explanations = JsonUtil.json2ObjList(it, GWord.ExplainWrapper::class.java) }
    }

    open class ViewModelFactory(private val zhCN: Boolean) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Any other requested ViewModel class ends in a RuntimeException naming that class.
            if (modelClass.isAssignableFrom(ErrorBookViewModel::class.java)) {
                return ErrorBookViewModel(zhCN) as T
            }
            throw RuntimeException("unknown class :${modelClass.name}")
        }
    }

}
