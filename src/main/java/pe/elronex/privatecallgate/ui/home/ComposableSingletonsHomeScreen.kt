/*
 * Holds two button-content lambdas, each drawing one localized Text in a RowScope, stored as
 * object fields so every caller reuses the same instances.
 */
package pe.elronex.privatecallgate.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import pe.elronex.privatecallgate.R

/**
 * Contenidos de botón reutilizados por [HomeScreen]:
 *
 * - [missingActionContent] — texto del botón de acción cuando falta un permiso.
 * - [allowContent] — texto del botón "Allow".
 */
object ComposableSingletonsHomeScreen {

    /**
     * The string resource is read during composition, so the label follows the current locale and
     * configuration.
     */
    val missingActionContent: @Composable (RowScope.() -> Unit) = {
        Text(text = stringResource(R.string.status_missing_action))
    }

    val allowContent: @Composable (RowScope.() -> Unit) = {
        Text(text = stringResource(R.string.permission_allow))
    }
}
