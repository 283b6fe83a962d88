/*
 * Call handling mode, persisted by enum name and parsed with valueOf.
 */
package pe.elronex.privatecallgate.data

enum class CallBehavior {
    REJECT,
    SILENCE
}
