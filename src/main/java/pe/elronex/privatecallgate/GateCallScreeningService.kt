/*
 * Screens each incoming call and answers it through respondToCall. It reads the caller's number,
 * then loads the entitlement, the settings, the last rejection time stored for the number's hash
 * and today's SMS quota, and passes them to CallDecisionEngine. Allow decisions return early.
 * Reject decisions store the rejection time, which the engine receives as previousRejectedAtMs on
 * that number's next call, and RejectAndRespond also sends the auto-reply SMS. Statistics are
 * recorded for each outcome, and a FREE user who runs out of SMS quota gets at most one
 * notification per day. Each path responds to the call exactly once.
 */
package pe.elronex.privatecallgate

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import android.telecom.Call
import android.telecom.CallScreeningService
import android.util.Log
import java.time.Instant
import pe.elronex.privatecallgate.config.AppConfig
import pe.elronex.privatecallgate.data.Entitlement
import pe.elronex.privatecallgate.data.EntitlementRepository
import pe.elronex.privatecallgate.data.PreferencesRepository
import pe.elronex.privatecallgate.data.StatisticsRepository
import pe.elronex.privatecallgate.screening.CallDecision
import pe.elronex.privatecallgate.screening.CallDecisionEngine
import pe.elronex.privatecallgate.screening.EmergencyBypassRepository
import pe.elronex.privatecallgate.sms.SmsQuotaManager
import pe.elronex.privatecallgate.sms.SmsSender
import pe.elronex.privatecallgate.update.AppCheckIn
import pe.elronex.privatecallgate.util.NumberHasher
import pe.elronex.privatecallgate.util.PhoneNumberNormalizer

class GateCallScreeningService : CallScreeningService() {
    /**
     * The call is answered first, and only then is AppCheckIn handed a lambda that reports whether
     * the entitlement is PRO.
     */
    override fun onScreenCall(callDetails: Call.Details) {
        screenCall(callDetails)
        AppCheckIn(this).maybeRunAsync {
            EntitlementRepository(this).entitlement == Entitlement.PRO
        }
    }

    private fun screenCall(callDetails: Call.Details) {
        val eventTimestampMs = System.currentTimeMillis()
        val handlerStartedAt = System.nanoTime()
        val rawHandle = callDetails.handle?.schemeSpecificPart
        // callerNumberVerificationStatus exists only from API 30. Older versions report
        // NOT_VERIFIED, and the value is used only in the final log line.
        val verificationStatus = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            callDetails.callerNumberVerificationStatus
        } else {
            android.telecom.Connection.VERIFICATION_STATUS_NOT_VERIFIED
        }
        // Outgoing calls and calls with no readable number are let through unchanged.
        if (callDetails.callDirection != Call.Details.DIRECTION_INCOMING || rawHandle.isNullOrBlank()) {
            allowCall(callDetails)
            Log.i(AppConfig.TAG, "STATE=UNHANDLED ACTION=ALLOW")
            return
        }
        // When normalization yields null, numberHash is null too, so no rejection time is read or
        // stored and no SMS can be sent.
        val normalized = PhoneNumberNormalizer.normalizeForSms(rawHandle)
        val numberHash = normalized?.let(NumberHasher::sha256)
        val nowMs = System.currentTimeMillis()
        val preferences = PreferencesRepository(this)
        val entitlementRepository = EntitlementRepository(this)
        val statisticsRepository = StatisticsRepository(this)
        val emergencyRepository = EmergencyBypassRepository(this)
        val entitlement = entitlementRepository.entitlement
        // FREE users get the fixed auto-reply text and a fixed emergency window.
        val settings = preferences.getSettings().let { current ->
            if (entitlement == Entitlement.FREE) {
                // FREE users get the fixed text below and a 120_000 ms (two-minute) window,
                // whatever they have saved in their settings.
                current.copy(smsMessage = FREE_SMS_MESSAGE, emergencyWindowMs = 120_000L)
            } else {
                current
            }
        }
        // The elvis covers both a null hash and no stored time. With 0L, elapsedSincePreviousMs
        // equals nowMs, and that value is only logged.
        val previousRejectedAtMs = numberHash?.let(emergencyRepository::getPreviousRejectedAt) ?: 0L
        val elapsedSincePreviousMs = nowMs - previousRejectedAtMs
        val quotaAvailable = SmsQuotaManager().canSend(entitlement, statisticsRepository.snapshot().smsSentToday)
        val decision = CallDecisionEngine().decide(
            normalizedNumber = normalized,
            previousRejectedAtMs = previousRejectedAtMs,
            nowMs = nowMs,
            entitlement = entitlement,
            settings = settings,
            smsQuotaAvailable = quotaAvailable
        )

        // For the emergency bypass, consume is called on the hash before the call is allowed and
        // the bypass is counted.
        if (decision == CallDecision.AllowEmergencyOnce) {
            numberHash?.let(emergencyRepository::consume)
            allowCall(callDetails)
            statisticsRepository.recordEmergencyBypass(entitlement)
            Log.i(
                AppConfig.TAG,
                "STATE=TEMPORARILY_TRUSTED ACTION=ALLOW_ONCE elapsedSincePreviousCallMs=$elapsedSincePreviousMs processingLatencyMs=${(System.nanoTime() - handlerStartedAt) / 1_000_000.0}"
            )
            return
        }
        if (decision == CallDecision.Allow) {
            allowCall(callDetails)
            Log.i(AppConfig.TAG, "STATE=UNKNOWN ACTION=ALLOW_DISABLED processingLatencyMs=${(System.nanoTime() - handlerStartedAt) / 1_000_000.0}")
            return
        }

        // A silenced call stores no rejection time, so only rejected calls feed the next decision
        // for that number.
        if (numberHash != null && (decision is CallDecision.RejectAndRespond || decision is CallDecision.RejectWithoutSms)) {
            emergencyRepository.saveRejectedAt(numberHash, nowMs)
        }

        // Only Silence, RejectAndRespond and RejectWithoutSms reach this point. Silence sets
        // disallow and reject to false and silence to true, so the call still comes in without
        // ringing. The two reject decisions set disallow and reject to true and silence to false.
        val response = CallResponse.Builder()
            .setDisallowCall(decision !is CallDecision.Silence)
            .setRejectCall(decision !is CallDecision.Silence)
            .setSilenceCall(decision is CallDecision.Silence)
            .build()
        // Wall-clock times are kept for the log, and nanoTime gives the respond and processing
        // durations, e.g. 2_500_000 ns / 1_000_000.0 = 2.5 ms.
        val beforeRespondAtMs = System.currentTimeMillis()
        val beforeRespondNs = System.nanoTime()
        respondToCall(callDetails, response)
        val afterRespondNs = System.nanoTime()
        val afterRespondAtMs = System.currentTimeMillis()

        // Both reject decisions count as blocked, tagged with the entitlement.
        if (decision is CallDecision.Silence) {
            statisticsRepository.recordSilenced()
        } else {
            statisticsRepository.recordBlocked(entitlement)
        }

        // The SMS is counted only when send returns true.
        if (decision is CallDecision.RejectAndRespond && normalized != null) {
            if (SmsSender(this).send(normalized, settings.smsMessage)) {
                statisticsRepository.recordSmsSent(entitlement)
            }
        } else if (decision is CallDecision.RejectWithoutSms && normalized != null && settings.smsEnabled && !quotaAvailable) {
            if (entitlement == Entitlement.FREE) {
                statisticsRepository.recordSmsSuppressedByQuota()
                maybeShowQuotaNotification(statisticsRepository, settings.notificationsEnabled)
            }
        }

        Log.i(
            AppConfig.TAG,
            "STATE=UNKNOWN ACTION=${decision.toLogAction()} timestamp=${Instant.ofEpochMilli(eventTimestampMs)} callerNumberVerificationStatus=${verificationStatusToString(verificationStatus)} beforeRespondAtMs=$beforeRespondAtMs afterRespondAtMs=$afterRespondAtMs respondDurationMs=${(afterRespondNs - beforeRespondNs) / 1_000_000.0} processingLatencyMs=${(afterRespondNs - handlerStartedAt) / 1_000_000.0}"
        )
    }

    /**
     * Lets the call through with disallow, reject and silence all set to false.
     */
    private fun allowCall(callDetails: Call.Details) {
        respondToCall(
            callDetails,
            CallResponse.Builder()
                .setDisallowCall(false)
                .setRejectCall(false)
                .setSilenceCall(false)
                .build()
        )
    }

    /**
     * The notification is skipped when notifications are off, when one was already sent today, or
     * when POST_NOTIFICATIONS has not been granted on API 33 and above. In those cases nothing is
     * marked, so a later call can still show it.
     */
    private fun maybeShowQuotaNotification(statisticsRepository: StatisticsRepository, notificationsEnabled: Boolean) {
        if (!notificationsEnabled || statisticsRepository.wasQuotaNotificationSentToday()) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val granted = checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) ==
                android.content.pm.PackageManager.PERMISSION_GRANTED
            if (!granted) return
        }
        val manager = getSystemService(NotificationManager::class.java)
        // Creating a channel whose id already exists does not add a second channel, so this is
        // done on every call.
        manager.createNotificationChannel(NotificationChannel("quota", "Quota", NotificationManager.IMPORTANCE_DEFAULT))
        val notification = Notification.Builder(this, "quota")
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle("Limite FREE alcanzado")
            .setContentText("La llamada fue bloqueada, pero no se envio respuesta automatica.")
            .setStyle(
                Notification.BigTextStyle()
                    .bigText("La llamada fue bloqueada, pero no se envio respuesta automatica. Private Call Gate seguira protegiendote.")
            )
            .build()
        // The fixed id 1002 replaces any earlier quota notification still showing. The day is
        // marked only after notify.
        manager.notify(1002, notification)
        statisticsRepository.markQuotaNotificationSentToday()
    }

    /**
     * The when has no else branch, so it compiles only while these five branches cover every
     * CallDecision.
     */
    private fun CallDecision.toLogAction(): String = when (this) {
        CallDecision.RejectAndRespond -> "REJECT_SMS"
        CallDecision.RejectWithoutSms -> "REJECT_NO_SMS"
        CallDecision.AllowEmergencyOnce -> "ALLOW_ONCE"
        CallDecision.Allow -> "ALLOW"
        CallDecision.Silence -> "SILENCE"
    }

    /**
     * Unknown status codes are logged with their raw value, e.g. UNRECOGNIZED(7).
     */
    private fun verificationStatusToString(status: Int): String = when (status) {
        android.telecom.Connection.VERIFICATION_STATUS_NOT_VERIFIED -> "NOT_VERIFIED"
        android.telecom.Connection.VERIFICATION_STATUS_PASSED -> "PASSED"
        android.telecom.Connection.VERIFICATION_STATUS_FAILED -> "FAILED"
        else -> "UNRECOGNIZED($status)"
    }

    private companion object {
        /**
         * Replaces the user's smsMessage for FREE users in screenCall.
         */
        const val FREE_SMS_MESSAGE = "Hola. Mensaje automatico: no tengo este numero guardado. Responde indicando quien eres. Si es emergencia, vuelve a llamarme."
    }
}
