/*
 * Allows unlimited SMS for PRO or TRIAL entitlements; any other entitlement may send only while
 * fewer than five went today (4 → true, 5 → false).
 */
package pe.elronex.privatecallgate.sms

import pe.elronex.privatecallgate.data.Entitlement

class SmsQuotaManager {
    fun canSend(
        entitlement: Entitlement,
        smsSentToday: Int,
    ): Boolean = entitlement == Entitlement.PRO || entitlement == Entitlement.TRIAL || smsSentToday < 5
}
