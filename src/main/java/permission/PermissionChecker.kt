/*
 * Context checks for overlay permission and for whether AccessService is an enabled accessibility
 * service.
 */
package permission

import android.content.ComponentName
import android.content.Context
import android.provider.Settings
import com.cylerex.overlay.service.AccessService

object PermissionChecker {

    fun Context.hasOverlayPermission() = Settings.canDrawOverlays(this)

    /**
     * The setting is a colon-separated list of flattened component names; a null setting becomes
     * empty and yields false.
     */
    fun Context.hasAccessibilityPermission() =
        Settings.Secure.getString(contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES).orEmpty().split(':')
            .any { ComponentName.unflattenFromString(it) == ComponentName(this, AccessService::class.java) }
}
