/*
 * Static Java entry points that forward to Kotlin's StringsKt extensions. trim returns a
 * CharSequence, so a caller that needs a String calls toString.
 */
package text;

import kotlin.text.StringsKt;

// Kotlin's string functions under the names these classes call.
public final class StringOps {
    public static CharSequence trim(String str) {
        return StringsKt.trim((CharSequence) str);
    }

    /**
     * True for empty text and for text made only of whitespace.
     */
    public static boolean isBlank(String str) {
        return StringsKt.isBlank(str);
    }

    public static boolean startsWith(String str, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(str, prefix, ignoreCase);
    }

    public static boolean contains(String str, String other, boolean ignoreCase) {
        return StringsKt.contains(str, other, ignoreCase);
    }
}
