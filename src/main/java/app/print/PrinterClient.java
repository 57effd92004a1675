/*
 * Sends a SOAP XML print document to a network printer given only its address. sendSoapRequest
 * normalises the input to a bare host and then posts to four service URLs in a fixed order. Plain
 * http uses httpClient, and https uses the client obtained from clientFactory. The first reply
 * judged as printed returns Unit. Otherwise every endpoint's outcome is collected into one message
 * and returned as a Kotlin Result failure object, not thrown, so callers must unwrap the returned
 * Object.
 */
package app.print;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lang.LazyClient;
import lang.RequestTarget;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import text.MatchGroups;
import text.RegexMatch;
import text.StringOps;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.text.StringsKt;

import util.Strings;

public final class PrinterClient {
    /**
     * Built from UnsafeHttpClientHolder.INSTANCE, and its get() supplies the OkHttpClient for the
     * https targets.
     */
    public final LazyClient clientFactory;
    public final OkHttpClient httpClient;
    public final MediaType mediaType = MediaType.Companion.get("text/xml; charset=utf-8");

    public PrinterClient() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        // Connection attempts time out after 8 seconds and reads and writes after 20. With four
        // targets tried one after another, an unreachable host can cost several timeouts in a row.
        this.httpClient = new OkHttpClient.Builder().connectTimeout(8, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).writeTimeout(20, TimeUnit.SECONDS).build();
        this.clientFactory = new LazyClient(UnsafeHttpClientHolder.INSTANCE);
    }

    public static String stripCgiPath(String str) {
        Pattern pattern = Pattern.compile("/cgi-bin/.*");
        return pattern.matcher(str).replaceAll("");
    }

    public final Object sendSoapRequest(String ipRaw, String soapXml) {
        String obj = StringOps.trim(ipRaw).toString();
        // 66 = CASE_INSENSITIVE | UNICODE_CASE
        Pattern compile = Pattern.compile("^https?://", 66);
        String replaceAll = compile.matcher(obj).replaceAll("");
        Pattern compile2 = Pattern.compile("/.*$");
        String replaceAll2 = compile2.matcher(replaceAll).replaceAll("");
        Pattern compile3 = Pattern.compile(":\\d+$");
        String replaceAll3 = compile3.matcher(replaceAll2).replaceAll("");
        String obj2 = StringOps.trim(replaceAll3).toString();
        // Input that is empty after normalising fails at once, without any network call.
        if (obj2.length() == 0) {
            return ResultKt.createFailure(new IllegalArgumentException("Keine Drucker-IP"));
        }
        // ePOS endpoints tried in order until one accepts the job
        RequestTarget[] targetArr = new RequestTarget[4];
        targetArr[0] = new RequestTarget(Strings.concat("http://", obj2, ":8008/cgi-bin/epos/service.cgi?devid=local_printer&timeout=10000"), this.httpClient);
        targetArr[1] = new RequestTarget(Strings.concat("https://", obj2, "/cgi-bin/epos/service.cgi?devid=local_printer&timeout=10000"), (OkHttpClient) this.clientFactory.get());
        targetArr[2] = new RequestTarget(Strings.concat("https://", obj2, ":8043/cgi-bin/epos/service.cgi?devid=local_printer&timeout=10000"), (OkHttpClient) this.clientFactory.get());
        targetArr[3] = new RequestTarget(Strings.concat("http://", obj2, "/cgi-bin/epos/service.cgi?devid=local_printer&timeout=10000"), this.httpClient);
        List u2 = Arrays.asList(targetArr);
        // Collects one entry per failed endpoint for the final message.
        ArrayList arrayList = new ArrayList();
        Iterator it = u2.iterator();
        while (it.hasNext()) {
            RequestTarget requestTarget = (RequestTarget) it.next();
            String str2 = (String) requestTarget.url;
            OkHttpClient okHttpClient = (OkHttpClient) requestTarget.client;
            try {
                Response response = okHttpClient.newCall(new Request.Builder().url(str2).post(RequestBody.Companion.create(soapXml, this.mediaType)).header("Content-Type", "text/xml; charset=utf-8").header("SOAPAction", "\"\"").header("If-Modified-Since", "Thu, 01 Jan 1970 00:00:00 GMT").build()).execute();
                boolean printed = false;
                try {
                    ResponseBody body = response.body();
                    // The body is read in full while the response is still open. A null body
                    // counts as an empty string.
                    String string = body != null ? body.string() : null;
                    if (string == null) {
                        string = "";
                    }
                    // A non-2xx status records the code and skips the content checks.
                    if (!response.isSuccessful()) {
                        arrayList.add(response.code() + " @ " + stripCgiPath(str2));
                    } else if (StringOps.contains(string, "success=\"true\"", true) || StringOps.contains(string, "success='true'", true) || (StringOps.contains(soapXml, "<text lang=\"en\"", false) && !StringOps.contains(string, "success=\"false\"", true))) {
                        printed = true;
                    } else if (StringOps.contains(string, "EX_ENPC_TIMEOUT", true)) {
                        arrayList.add("Drucker-Timeout @ " + stripCgiPath(str2) + " (busy/offline?)");
                    } else if (StringOps.contains(string, "success=\"false\"", true)) {
                        Pattern compile4 = Pattern.compile("code=\"([^\"]+)\"");
                        RegexMatch match = null;
                        Matcher matcher = compile4.matcher(string);
                        if (matcher.find(0)) {
                            match = new RegexMatch(matcher, string);
                        }
                        String code;
                        if (match != null) {
                            if (match.groups == null) {
                                match.groups = new MatchGroups(match);
                            }
                            MatchGroups groups = match.groups;
                            code = 1 <= CollectionsKt.getLastIndex(groups) ? groups.get(1) : null;
                            if (code == null) {
                                code = "error";
                            }
                        } else {
                            code = "error";
                        }
                        arrayList.add(code + " @ " + stripCgiPath(str2));
                    } else {
                        arrayList.add("Antwort unklar @ " + stripCgiPath(str2));
                    }
                } catch (Throwable th) {
                    // The response is closed before the exception is rethrown. An Exception is
                    // then recorded by the outer catch, but an Error propagates out of the method.
                    CloseableKt.closeFinally(response, th);
                    throw th;
                }
                CloseableKt.closeFinally(response, null);
                // Success returns only after the response has been closed.
                if (printed) {
                    return Unit.INSTANCE;
                }
            } catch (Exception e3) {
                String message = e3.getMessage();
                if (message == null) {
                    // A null exception message falls back to the exception's simple class name.
                    message = e3.getClass().getSimpleName();
                }
                // Connection failures are classified by substrings of the message. Any other
                // message is cut to 80 characters.
                if (StringOps.contains(message, "ECONNREFUSED", true)) {
                    arrayList.add("port zu @ " + stripCgiPath(str2));
                } else if (StringOps.contains(message, "Failed to connect", true)) {
                    arrayList.add("keine Verbindung @ " + stripCgiPath(str2));
                } else {
                    arrayList.add(StringsKt.take(message, 80) + " @ " + stripCgiPath(str2));
                }
            }
        }
        StringBuilder sb = new StringBuilder("Drucker ");
        sb.append(obj2);
        sb.append(" nicht erreichbar. ePOS in WebConfig pr\u00fcfen. ");
        // LinkedHashSet drops identical entries while keeping their first order. The entries are
        // joined with " | " and the whole text is cut to 320 characters.
        sb.append(StringsKt.take(String.join(" | ", new LinkedHashSet<String>(arrayList)), 320));
        return ResultKt.createFailure(new IllegalStateException(sb.toString()));
    }
}
