/*
 * Source of the current time for EntitlementRepository, so that the trial's end can be reached
 * without waiting for it.
 */
package pe.elronex.privatecallgate.util

fun interface ClockProvider {
    fun currentTimeMillis(): Long
}

/** The system's wall clock. */
object SystemClockProvider : ClockProvider {
    override fun currentTimeMillis(): Long = System.currentTimeMillis()
}
