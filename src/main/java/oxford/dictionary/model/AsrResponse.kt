package oxford.dictionary.model

/**
 * The speech-recognition service's answer: the recognized texts, best first.
 */
class AsrResponse {
    var items: List<Item> = emptyList()

    class Item {
        var text: String = ""
    }
}
