/*
 * Singleton two-argument function that packs both arguments, nulls included, into a Pair in order.
 */
package app.pairs

import kotlin.jvm.functions.Function2

object ToPairFunction : Function2<Any?, Any?, Pair<Any?, Any?>> {
    override fun invoke(first: Any?, second: Any?): Pair<Any?, Any?> = first to second
}
