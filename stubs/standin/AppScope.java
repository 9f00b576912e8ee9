// Helper of the stand-ins in stubs/ (no library of its own): their state lives per running Application, so every Robolectric test starts clean.
package standin;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;

public final class AppScope {
    private static final Map<Application, Map<Class<?>, Object>> STATE = new WeakHashMap<>();

    private AppScope() {
    }

    /** The running application, as the Android framework knows it. */
    public static Application application() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The one instance of {@code key} for the running application, made by {@code create} on first use. */
    public static synchronized <T> T get(Class<T> key, Supplier<T> create) {
        Map<Class<?>, Object> state = STATE.computeIfAbsent(application(), app -> new HashMap<>());
        Object value = state.get(key);
        if (value == null) {
            value = create.get();
            state.put(key, value);
        }
        return key.cast(value);
    }

    /** Runs {@code r} later on the main thread, as the SDKs deliver their callbacks. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
