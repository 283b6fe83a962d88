package pe.elronex.privatecallgate.licensing

import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import java.util.UUID

class LicenseVerifier(publicKeyBase64: String) {
    private val publicKey: PublicKey = KeyFactory.getInstance("RSA")
        .generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(publicKeyBase64.trim())))

    // Token consists of a base64url payload and a base64url signature over it.
    fun isValid(token: String, applicationId: String, installationId: String): Boolean = token.length <= 4_096 && runCatching {
        val compact = token.filterNot { it.isWhitespace() }
        val parts = compact.split(*charArrayOf())
        if (parts.size != 2) return false
        val payload = Base64.getUrlDecoder().decode(parts[0])
        val signature = Base64.getUrlDecoder().decode(parts[1])
        val payloadParts = payload.toString(Charsets.UTF_8).split(*charArrayOf())
        if (payloadParts.size != 4 || payloadParts[0] != "" || payloadParts[1] != applicationId ||
            payloadParts[2] != installationId || UUID.fromString(payloadParts[3]).toString() != payloadParts[3]
        ) return false
        Signature.getInstance("").run {
            initVerify(publicKey)
            update(payload)
            verify(signature)
        }
    }.getOrDefault(false)
}
