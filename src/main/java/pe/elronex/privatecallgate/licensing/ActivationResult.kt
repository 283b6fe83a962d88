package pe.elronex.privatecallgate.licensing

enum class ActivationResult {
    ACTIVATED, INVALID, STORAGE_ERROR,
}
