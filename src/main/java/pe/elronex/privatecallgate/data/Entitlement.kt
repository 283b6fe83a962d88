/*
 * Access level derived from license state and trial timing.
 */
package pe.elronex.privatecallgate.data

enum class Entitlement {
    TRIAL,
    FREE,
    PRO
}
