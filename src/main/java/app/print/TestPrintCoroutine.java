/*
 * Runs a test print as a coroutine body, launched by the listener's default branch. It sends a
 * fixed test page to the activity's printerClient and wraps the returned result object in a
 * ResultBox. The body does not suspend, so sendSoapRequest and its blocking network calls run on
 * whatever dispatcher the launching scope uses.
 */
package app.print;

import ch.cyrelin.printagent.MainActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import lang.ResultBox;

public final class TestPrintCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final String printerIp;

    public TestPrintCoroutine(MainActivity mainActivity, String str, Continuation<Object> continuation) {
        super(2, continuation);
        this.activity = mainActivity;
        this.printerIp = str;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new TestPrintCoroutine(this.activity, this.printerIp, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((TestPrintCoroutine) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // The page prints centred text, feeds two lines and cuts; each &#10; is a line feed.
        // Because it has no lang attribute, PrinterClient counts it as printed only on an explicit
        // success reply.
        Object result = this.activity.printerClient.sendSoapRequest(this.printerIp, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">\n<s:Body>\n<epos-print xmlns=\"http://www.epson-pos.com/schemas/2011/03/epos-print\">\n<text align=\"center\"/>\n<text>Musterfirma Druck&#10;Verbindung OK&#10;</text>\n<feed line=\"2\"/>\n<cut type=\"feed\"/>\n</epos-print>\n</s:Body>\n</s:Envelope>");
        // The box holds either Unit or the failure object returned by sendSoapRequest.
        return new ResultBox(result);
    }
}
