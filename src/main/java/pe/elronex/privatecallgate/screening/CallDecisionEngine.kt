package pe.elronex.privatecallgate.screening

import pe.elronex.privatecallgate.data.AppSettings
import pe.elronex.privatecallgate.data.CallBehavior
import pe.elronex.privatecallgate.data.Entitlement

class CallDecisionEngine {
    fun decide(
        normalizedNumber: String?,
        previousRejectedAtMs: Long,
        nowMs: Long,
        entitlement: Entitlement,
        settings: AppSettings,
        smsQuotaAvailable: Boolean,
    ): CallDecision {
        if (!settings.protectionEnabled) return CallDecision.Allow
        if (normalizedNumber == null) return CallDecision.RejectWithoutSms

        val isCallbackWithinWindow = previousRejectedAtMs > 0 &&
            nowMs - previousRejectedAtMs in 1..settings.emergencyWindowMs
        if (settings.emergencyBypassEnabled && isCallbackWithinWindow) {
            return CallDecision.AllowEmergencyOnce
        }

        if (settings.callBehavior == CallBehavior.SILENCE) return CallDecision.Silence

        return if (settings.smsEnabled && smsQuotaAvailable) CallDecision.RejectAndRespond else CallDecision.RejectWithoutSms
    }
}
