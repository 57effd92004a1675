package scope;

import kotlinx.coroutines.CoroutineScope;

// The coroutine scope that a suspend block runs in.
public interface Scope extends CoroutineScope {
}
