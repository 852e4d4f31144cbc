package app.recognize

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.solravio.lib.api.aliyun.model.AliRecoData

/**
 * The recognition screen's state: the recognized photo's result, posted by WordRecognizeFragment
 * and shown by its selection sheet, and whether the language writes words without spaces.
 */
class RecognizeViewModel : ViewModel() {

    private val result = MutableLiveData<AliRecoData>()
    private var chinese = false

    val recognizeData: LiveData<AliRecoData> get() = result

    fun init(isChinese: Boolean) {
        chinese = isChinese
    }

    fun resultLiveData(): MutableLiveData<AliRecoData> = result

    /** Chinese words are joined without spaces. */
    fun isNoSpaceLanguage(): Boolean = chinese
}
