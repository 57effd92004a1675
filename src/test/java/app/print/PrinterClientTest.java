package app.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.net.InetAddress;

import kotlin.Unit;

import lang.ResultBox;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;

public class PrinterClientTest {
    /**
     * The three further endpoints tried after port 8008, each failing because nothing listens
     * there during the test.
     */
    private static final String OTHERS = " | keine Verbindung @ https://127.0.0.1 | keine Verbindung @ https://127.0.0.1:8043 | keine Verbindung @ http://127.0.0.1";

    private static String failure(Object result) {
        // The returned object is treated as a raw Result value: ResultBox throws on a failure, and
        // the exception's message is the failure text compared below.
        return assertThrows(Exception.class, () -> new ResultBox(result).getOrThrow()).getMessage();
    }

    @Test
    public void cleansTheIpAndNamesEachEndpointsFailure() throws Exception {
        PrinterClient client = new PrinterClient();
        // Once scheme, port and path are cut away no host is left, which gives the "Keine
        // Drucker-IP" failure.
        assertEquals("Keine Drucker-IP", failure(client.sendSoapRequest(" https://:9100/x ", "<epos-print/>")));

        MockWebServer printer = new MockWebServer();
        printer.enqueue(new MockResponse().setBody("<response success=\"true\"/>"));
        printer.enqueue(new MockResponse().setResponseCode(500));
        printer.enqueue(new MockResponse().setBody("<response success=\"false\" code=\"EPTR_COVER_OPEN\"/>"));
        printer.enqueue(new MockResponse().setBody("<response success=\"false\" code=\"EX_ENPC_TIMEOUT\"/>"));
        printer.enqueue(new MockResponse().setBody("<response/>"));
        // Port 8008 on loopback is the first endpoint, as the expected messages show; the five
        // queued responses are used in order, one per call.
        printer.start(InetAddress.getByName("127.0.0.1"), 8008);
        try {
            assertEquals(Unit.INSTANCE, client.sendSoapRequest(" HTTP://127.0.0.1:9100/cgi-bin/x ", "<epos-print/>"));
            // The service path carries devid and timeout as fixed query parameters.
            assertEquals("/cgi-bin/epos/service.cgi?devid=local_printer&timeout=10000", printer.takeRequest().getPath());
            String prefix = "Drucker 127.0.0.1 nicht erreichbar. ePOS in WebConfig prüfen. ";
            // A 500 status is reported by its number.
            assertEquals(prefix + "500 @ http://127.0.0.1:8008" + OTHERS, failure(client.sendSoapRequest("127.0.0.1", "<epos-print/>")));
            assertEquals(prefix + "EPTR_COVER_OPEN @ http://127.0.0.1:8008" + OTHERS, failure(client.sendSoapRequest("127.0.0.1", "<epos-print/>")));
            // EX_ENPC_TIMEOUT is reported as a printer timeout rather than by its code; a response
            // with no success attribute then gives "Antwort unklar".
            assertEquals(prefix + "Drucker-Timeout @ http://127.0.0.1:8008 (busy/offline?)" + OTHERS, failure(client.sendSoapRequest("127.0.0.1", "<epos-print/>")));
            assertEquals(prefix + "Antwort unklar @ http://127.0.0.1:8008" + OTHERS, failure(client.sendSoapRequest("127.0.0.1", "<epos-print/>")));
        } finally {
            printer.shutdown();
        }
    }
}
