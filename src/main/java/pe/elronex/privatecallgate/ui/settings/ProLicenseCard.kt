/*
 * Renders the Pro licensing section of settings. When the entitlement is PRO it shows only an
 * active-status title; otherwise it offers copying the request code, opening the purchase page in
 * a browser, and typing a license code to activate. The typed code lives in saveable state owned
 * by this composable and is passed to the caller's onActivate callback. The card never changes the
 * entitlement itself, so the caller must recompose it with a new value before the active view
 * appears.
 */
package pe.elronex.privatecallgate.ui.settings

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Toast
import android.net.Uri
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import pe.elronex.privatecallgate.R
import pe.elronex.privatecallgate.config.AppConfig
import pe.elronex.privatecallgate.data.Entitlement
import pe.elronex.privatecallgate.ui.components.GateCard
import pe.elronex.privatecallgate.ui.components.SectionLabel

@Composable
fun ProLicenseCard(
    entitlement: Entitlement,
    requestCode: String,
    onActivate: (String) -> Boolean,
) {
    val context = LocalContext.current
    // rememberSaveable keeps a partly typed code across configuration changes; it starts empty.
    var licenseCode by rememberSaveable { mutableStateOf("") }

    SectionLabel(stringResource(R.string.pro_section))
    GateCard(Modifier.fillMaxWidth()) {
        // Any entitlement other than PRO shows the activation controls.
        if (entitlement == Entitlement.PRO) {
            Text(
                text = stringResource(R.string.pro_active),
                style = MaterialTheme.typography.titleMedium,
            )
        } else {
            OutlinedButton(
                onClick = {
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(
                        ClipData.newPlainText("Private Call Gate", requestCode),
                    )
                    Toast.makeText(context, R.string.pro_code_copied, Toast.LENGTH_SHORT).show()
                },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(stringResource(R.string.pro_copy_request))
            }

            OutlinedButton(
                onClick = {
                    val url = AppConfig.PRO_PURCHASE_URL
                    try {
                        // If no installed app handles ACTION_VIEW for the address, the catch shows
                        // a long toast that includes the address, so the user can open it by hand.
                        context.startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse(url)),
                        )
                    } catch (_: ActivityNotFoundException) {
                        Toast.makeText(
                            context,
                            context.getString(R.string.pro_browser_unavailable, url),
                            Toast.LENGTH_LONG,
                        ).show()
                    }
                },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(stringResource(R.string.pro_buy))
            }

            OutlinedTextField(
                value = licenseCode,
                onValueChange = { value ->
                    if (value.length <= 4096) licenseCode = value
                },
                modifier = Modifier.fillMaxWidth(),
                maxLines = 3,
                minLines = 2,
                label = { Text(stringResource(R.string.pro_license_label)) },
            )
            Button(
                onClick = {
                    val accepted = onActivate(licenseCode)
                    if (accepted) licenseCode = ""
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = licenseCode.isNotBlank(),
            ) {
                Text(stringResource(R.string.pro_activate))
            }
        }
    }
}
