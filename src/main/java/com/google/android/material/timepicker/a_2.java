package com.google.android.material.timepicker;

import ch.cyrelin.printagent.MainActivity;

import java.io.Closeable;
import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

// Helpers that the Java classes share under short names.
public final class a_2 {
    // launch: bit 1 of defaults leaves the context out, bit 2 the start (always the default start).
    public static Job h1(CoroutineScope scope, CoroutineContext context, Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ?> block, int defaults) {
        return BuildersKt.launch(scope, (defaults & 1) != 0 ? EmptyCoroutineContext.INSTANCE : context, CoroutineStart.DEFAULT, block);
    }

    // The activity's scope for the buttons' jobs.
    public static CoroutineScope Q0(MainActivity activity) {
        return activity.scope;
    }

    // Throws the exception of a failed Result value.
    public static void h2(Object result) {
        ResultKt.throwOnFailure(result);
    }

    // A failed Result value.
    public static Object L(Throwable exception) {
        return ResultKt.createFailure(exception);
    }

    // Closes a response, keeping the exception that ended its use.
    public static void x(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }

    // A list's last index.
    public static int O0(List<?> list) {
        return CollectionsKt.getLastIndex(list);
    }
}
