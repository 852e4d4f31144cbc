package recognize

/**
 * A word picked from a recognized photo; a list of them goes to the word list over EventBus.
 */
data class SelectedCharItem(val text: String)
