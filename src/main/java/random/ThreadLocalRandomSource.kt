/*
 * Adapts Kotlin's Random to ThreadLocalRandom, fetching the current thread's generator on each
 * call so one instance can be shared across threads.
 */
package random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

/**
 * nextBits keeps the top bitCount bits; for example, bitCount 8 shifts right by 24, giving 0 to
 * 255. bitCount 0 is handled apart because the JVM takes a shift by 32 modulo 32 and would return
 * the whole int.
 */
class ThreadLocalRandomSource : kotlin.random.Random(){
    // Upper bitCount bits of a random int
    override fun nextBits(bitCount: Int): Int =
        if (bitCount == 0) 0 else ThreadLocalRandom.current().nextInt() ushr (32 - bitCount)

    override fun nextDouble(until: Double): Double =ThreadLocalRandom.current().nextDouble(until)

    override fun nextInt(from: Int, until: Int): Int =ThreadLocalRandom.current().nextInt(from,until)

    override fun nextLong(until: Long): Long =ThreadLocalRandom.current().nextLong(until)

    override fun nextLong(from: Long, until: Long): Long =ThreadLocalRandom.current().nextLong(from,until)

    fun asJavaRandom() :Random =ThreadLocalRandom.current()
}
