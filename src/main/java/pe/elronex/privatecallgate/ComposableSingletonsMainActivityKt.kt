/*
 * Holds the main activity's composable content as single lambda values inside one object, so each
 * lambda is created once and not rebuilt on every recomposition. They include a themed top app bar
 * and two row-scoped text labels.
 */
package pe.elronex.privatecallgate

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

internal object ComposableSingletonsMainActivityKt {
    /**
     * Title text read from the app_name resource, passed below as the top bar's title slot.
     */
    internal val titleContent: @Composable () -> Unit = {
        Text(stringResource(R.string.app_name))
    }

    /**
     * Top app bar with that title, coloured from the theme's surface and onSurface colours.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    internal val topBarContent: @Composable () -> Unit = {
        TopAppBar(
            title = titleContent,
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = MaterialTheme.colorScheme.surface,
                titleContentColor = MaterialTheme.colorScheme.onSurface
            )
        )
    }

    /**
     * Row-scoped content, so it fits slots such as button content that take a RowScope lambda.
     */
    internal val updateDownloadContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.update_download))
    }

    internal val proHomeActionContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.pro_home_action))
    }
}
