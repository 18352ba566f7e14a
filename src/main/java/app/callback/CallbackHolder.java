/*
 * Holds an optional callback with two nullable strings and forwards a code and message to the
 * callback when one is set, otherwise doing nothing.
 */
package app.callback;

import com.cylerex.open.global.ICallback;

import org.jetbrains.annotations.Nullable;

public final class CallbackHolder {
    @Nullable
    public String secret;
    @Nullable
    public String key;
    @Nullable
    public ICallback callback;

    public final void dispatchCallback(int code, @Nullable String message) {
        // Reads the field once so the null check and the call use the same reference.
        ICallback currentCallback = this.callback;
        if (currentCallback != null) {
            currentCallback.callback(code, message);
        }
    }
}
