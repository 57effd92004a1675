package suspend;

import coroutine.ContinuationRef;

import kotlin.coroutines.jvm.internal.SuspendLambda;

// Kotlin's SuspendLambda for blocks of two arguments (scope, continuation); invokeSuspend computes the result.
public abstract class SuspendBlock extends SuspendLambda implements ContinuationRef {
    public SuspendBlock(ContinuationRef completion) {
        super(2, completion);
    }

    public abstract ContinuationRef create(Object value, ContinuationRef completion);
}
