package function;

import kotlin.jvm.functions.Function2;

// A function of two arguments, as Kotlin's suspend blocks are (receiver, continuation).
public interface TwoArgFunction extends Function2<Object, Object, Object> {
}
