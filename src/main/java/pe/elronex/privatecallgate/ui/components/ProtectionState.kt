/*
 * Lists the gate's overall protection states, including a missing-permission case.
 */
package pe.elronex.privatecallgate.ui.components

/** Estado global de protección del gate. */
enum class ProtectionState {
    ACTIVE,

    INACTIVE,

    /** Falta al menos un permiso requerido. */
    MISSING_PERMISSION,
}
