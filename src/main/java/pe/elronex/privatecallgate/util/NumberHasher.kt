/*
 * Keys a phone number by its SHA-256 hex digest, so that the emergency window never stores the
 * number itself.
 */
package pe.elronex.privatecallgate.util

import java.security.MessageDigest

object NumberHasher {
    fun sha256(value: String): String =
        MessageDigest.getInstance("SHA-256").digest(value.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
