/*
 * Lets Java unpack what a Kotlin Result holds: throwOnFailure throws if the value is a failure,
 * and otherwise the value itself is the success.
 */
package lang;

import kotlin.ResultKt;

// A Kotlin Result's value (a success value or a failure) handed over as one object.
public final class ResultBox {
    public final Object value;

    public ResultBox(Object value) {
        this.value = value;
    }

    // The success value; a failure's exception is thrown.
    public final Object getOrThrow() {
        ResultKt.throwOnFailure(this.value);
        return this.value;
    }
}
