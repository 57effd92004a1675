/*
 * Pairs this agent with the server as a coroutine body. It posts the trimmed code with a fixed
 * label through the activity's jobStore and turns the JSON reply into a PairResult. invoke builds
 * a fresh instance bound to the given continuation and runs invokeSuspend once. The body has no
 * suspension points, so it finishes, or throws, within that single call.
 */
package app.print;

import ch.cyrelin.printagent.MainActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

import text.StringOps;

public final class PairCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final String code;

    public PairCoroutine(MainActivity mainActivity, String str, Continuation<Object> continuation) {
        super(2, continuation);
        this.activity = mainActivity;
        this.code = str;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new PairCoroutine(this.activity, this.code, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((PairCoroutine) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            // If the coroutine was resumed with a failure, this rethrows it before any work
            // starts.
            ResultKt.throwOnFailure(obj);
            PrintJobStore printJobStore = this.activity.jobStore;
            String str = this.code;
            JSONObject put = new JSONObject().put("p_code", StringOps.trim(str).toString()).put("p_label", "K\u00fcche");
            JSONObject postJson = printJobStore.postJson("printer_agent_pair", put);
            // A reply with a missing or false "ok" counts as a failed pairing.
            if (!postJson.optBoolean("ok", false)) {
                throw new IllegalStateException("Kopplung fehlgeschlagen");
            }
            String optString = postJson.optString("token", "");
            // The token must carry the "pa_" prefix. The empty default used when the key is absent
            // fails this check too.
            if (!StringOps.startsWith(optString, "pa_", false)) {
                throw new IllegalStateException("Ungültige Server-Antwort");
            }
            String optString2 = postJson.optString("agentId", "");
            // A missing label falls back to the same fixed label that was sent in the request.
            String optString3 = postJson.optString("label", "Küche");
            return new PairResult(optString, optString2, optString3);
        } catch (Throwable th) {
            // Any failure, including one from postJson, is rethrown unchanged, so the launching
            // scope sees the original exception type.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
