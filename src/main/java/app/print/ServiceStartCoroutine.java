/*
 * Serves as the continuation for PrintAgentService.runPrintLoop. On resumption it stores the
 * incoming result, marks the label as resumed and calls runPrintLoop again with itself, so the
 * loop can continue.
 */
package app.print;

import ch.cyrelin.printagent.PrintAgentService;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ServiceStartCoroutine extends ContinuationImpl {
    public PrintAgentService savedService;
    public int savedState;
    public Object result;
    public int label;
    public final PrintAgentService service;

    public ServiceStartCoroutine(PrintAgentService printAgentService, Continuation<Object> continuation) {
        super(continuation);
        this.service = printAgentService;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // high bit marks a resumed call for the state machine
        this.label |= Integer.MIN_VALUE;
        // Passes itself back so runPrintLoop gets this same continuation object on re-entry.
        return PrintAgentService.runPrintLoop(this.service, this);
    }
}
