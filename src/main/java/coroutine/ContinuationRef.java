package coroutine;

import kotlin.coroutines.Continuation;

// The continuation that a suspend block resumes when it completes.
public interface ContinuationRef extends Continuation<Object> {
}
