/*
 * Pure ranking: a PRO unlock wins, then TRIAL while nowMs ≤ trialEndsAtMs (the end instant itself
 * counts), otherwise FREE.
 */
package pe.elronex.privatecallgate.data

object EntitlementPolicy {
    fun resolve(
        nowMs: Long,
        trialEndsAtMs: Long,
        proUnlocked: Boolean
    ): Entitlement {
        return when {
            proUnlocked -> Entitlement.PRO
            nowMs <= trialEndsAtMs -> Entitlement.TRIAL
            else -> Entitlement.FREE
        }
    }
}
