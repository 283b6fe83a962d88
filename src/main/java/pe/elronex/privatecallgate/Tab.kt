/*
 * Lists the app's screens, one constant per tab.
 */
package pe.elronex.privatecallgate

enum class Tab { HOME, STATISTICS, SETTINGS, PRIVACY, ABOUT }
