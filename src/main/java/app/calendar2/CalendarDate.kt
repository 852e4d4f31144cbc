/*
 * Holds a serializable year, month and day, each starting at zero.
 */
package app.calendar2

import java.io.Serializable

open class CalendarDate : Serializable {
    var year: Int = 0

    var month: Int = 0

    var day: Int = 0
}
