package app.widget

/**
 * Hears taps on the tabs of a segment tab bar: [onTabSelect] when a tab other than the current one
 * is tapped (it is then current), [onTabReselect] when the current tab is tapped again.
 */
interface OnTabSelectListener {
    fun onTabSelect(position: Int)

    fun onTabReselect(position: Int)
}
