/*
 * Offers one process-wide entry point for starting global translation. init stores the app key,
 * secret and optional callback in a holder, and destroy clears them. startGlobalTranslate checks
 * the key, secret, overlay permission and accessibility permission in that order. It reports the
 * first failure through the holder with a negative error code, or otherwise starts the
 * accessibility service with a start action. Internal getters give other code the key and secret.
 */
package com.cylerex.open.global

import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import app.callback.CallbackHolder
import com.cylerex.overlay.service.AccessService
import permission.PermissionChecker
import java.util.concurrent.atomic.AtomicBoolean

@Keep
class GlobalTranslateApi {

    @Keep
    companion object {

        const val ERROR_CODE_PERMISSION_SYSTEM_ALERT_WINDOW_DISABLE = -100
        const val ERROR_CODE_PERMISSION_ACCESSIBILITY_DISABLE = -101

        const val ERROR_CODE_APP_KEY = -102
        const val ERROR_CODE_APP_SECRET = -103
        const val ERROR_CODE_UNKNOWN = -109

        @JvmStatic
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { GlobalTranslateApi() }
    }

    private var mCallbackHolder: CallbackHolder? = null
    private val isInit = AtomicBoolean(false)

    /**
     * 初始化。<br/>
     * Init global translate api. <br/>
     *
     * @param key The app key. <br/>
     * @param secret The app secret. <br/>
     * @param callback The callback. <br/>
     */

    @Keep
    fun init(key: String, secret: String, callback: ICallback? = null) {
        // Only the first init after construction or destroy stores values; later calls are ignored
        // until destroy resets the flag.
        if (isInit.compareAndSet(false, true)) {
            if (null == mCallbackHolder) mCallbackHolder = CallbackHolder()
            mCallbackHolder?.key = key
            mCallbackHolder?.secret = secret
            mCallbackHolder?.callback = callback
        }
    }

    /**
     * 是否已经初始化。<br/>
     * Check is init. <br/>
     */
    @Keep
    fun isInit(): Boolean = isInit.get()

    /**
     * 销毁资源。<br/>
     * Destroy. <br/>
     */

    @Keep
    fun destroy() {
        mCallbackHolder?.callback = null
        mCallbackHolder = null
        isInit.compareAndSet(true, false)
    }

    /**
     * Null means init has not run or destroy has run; an empty string means the holder has no key,
     * and is returned only after the error is dispatched.
     */
    internal fun getAppKey(): String? = when (val impl = mCallbackHolder) {
        null -> null
        else -> impl.key ?: run {
            impl.dispatchCallback(ERROR_CODE_APP_KEY, "Please call GlobalTranslateApi.init() first!")
            ""
        }
    }

    internal fun getAppSecret(): String? = when (val impl = mCallbackHolder) {
        null -> null
        else -> impl.secret ?: run {
            impl.dispatchCallback(ERROR_CODE_APP_SECRET, "Please call GlobalTranslateApi.init() first!")
            ""
        }
    }

    /**
     * Does nothing when the API is uninitialized or no callback was given.
     */
    internal fun callback(code: Int, msg: String?) {
        mCallbackHolder?.callback?.callback(code, msg)
    }

    /**
     * 开启全局翻译。<br/>
     * Start global translate. <br/>
     *
     */
    @Keep
    fun startGlobalTranslate(context: Context) {
        when {
            // With no holder, isNullOrEmpty is true but the safe call dispatches nothing, so
            // before init this returns without starting or reporting anything.
            mCallbackHolder?.key.isNullOrEmpty() -> mCallbackHolder?.dispatchCallback(
                ERROR_CODE_APP_KEY,
                "Please call GlobalTranslateApi.init() first!"
            )
            mCallbackHolder?.secret.isNullOrEmpty() -> mCallbackHolder?.dispatchCallback(ERROR_CODE_APP_SECRET, "Please call GlobalTranslateApi.init() first!")
            // Only the first unmet requirement is reported: with a valid key and secret but no
            // overlay permission, -100 is dispatched and accessibility is not checked.
            with(PermissionChecker) { !context.hasOverlayPermission() } -> mCallbackHolder?.dispatchCallback(
                ERROR_CODE_PERMISSION_SYSTEM_ALERT_WINDOW_DISABLE,
                "Please open android.permission.SYSTEM_ALERT_WINDOW first."
            )
            with(PermissionChecker) { !context.hasAccessibilityPermission() } -> mCallbackHolder?.dispatchCallback(
                ERROR_CODE_PERMISSION_ACCESSIBILITY_DISABLE,
                "Please open android.permission.BIND_ACCESSIBILITY_SERVICE first."
            )
            else -> {
                val intent = Intent(context, AccessService::class.java).setAction("com.cylerex.overlay.core.AccessService#ACTION_NODES_START")
                context.startService(intent)
            }
        }
    }

    /**
     * 无障碍服务权限检查。<br/>
     * Check accessibility permission. <br/>
     */

    @Keep
    fun isAccessibilityEnabled(context: Context): Boolean? = when {
        // Returns null instead of false before init, so callers can tell an uninitialized API from
        // a disabled service.
        null == mCallbackHolder -> null
        else -> with(PermissionChecker) { context.hasAccessibilityPermission() }
    }
}
