/*
 * Wraps the given content in the default Material theme.
 */
package screen

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun TranslateScreen(content: @Composable () -> Unit) = MaterialTheme(content = content)
