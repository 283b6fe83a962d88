package pe.elronex.privatecallgate.screening

sealed class CallDecision {
    data object Allow : CallDecision()
    data object AllowEmergencyOnce : CallDecision()
    data object Silence : CallDecision()
    data object RejectWithoutSms : CallDecision()
    data object RejectAndRespond : CallDecision()
}
