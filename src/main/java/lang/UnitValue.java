package lang;

import kotlin.Unit;

// Kotlin's Unit, the value of a call that succeeded with nothing to return.
public final class UnitValue {
    public static final Unit INSTANCE = Unit.INSTANCE;
}
