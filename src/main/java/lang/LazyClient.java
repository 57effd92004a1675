/*
 * Runs its producer at most once, on the first get, then returns that same object; Kotlin's
 * default lazy synchronizes that first run.
 */
package lang;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

// A value made on first use by its producer, then kept (Kotlin's lazy).
public final class LazyClient {
    public final Lazy<Object> lazy;

    public LazyClient(Function0<Object> producer) {
        this.lazy = LazyKt.lazy(producer);
    }

    public final Object get() {
        return this.lazy.getValue();
    }
}
