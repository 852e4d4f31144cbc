/*
 * Holds one shared integer constant, LIMIT, fixed at compile time.
 */
package app.constants

object Defaults {
    const val LIMIT = 7
}
