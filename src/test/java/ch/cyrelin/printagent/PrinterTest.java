package ch.cyrelin.printagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrinterTest {
    @Test
    public void savesTheTrimmedPrinterIp() {
        MainActivity activity = Ui.open();
        activity.binding.printerIpInput.setText(" 127.0.0.1 ");
        activity.binding.saveIpButton.performClick();
        assertEquals("127.0.0.1", activity.prefs.printerIp());
        assertEquals("IP gespeichert: 127.0.0.1", Ui.status(activity));
        assertTrue(activity.binding.stateText.getText().toString().contains("Drucker-IP: 127.0.0.1"));
    }

    @Test
    public void testPrintReachesThePrinterOrShowsTheFailure() throws Exception {
        MainActivity activity = Ui.open();
        // With an empty field and no saved IP, a toast asks for an IP.
        activity.binding.testPrintButton.performClick();
        assertEquals("IP eintragen", ShadowToast.getTextOfLatestToast());

        MockWebServer printer = new MockWebServer();
        // Only one response is queued; the third tap finds the server shut down.
        printer.enqueue(new MockResponse().setBody("<response success=\"true\" code=\"\"/>"));
        printer.start(InetAddress.getByName("127.0.0.1"), 8008);
        // The IP is typed but not saved; the assertion below shows that the test print stores it
        // too.
        activity.binding.printerIpInput.setText("127.0.0.1");
        activity.binding.testPrintButton.performClick();
        Ui.waitUntil(() -> Ui.status(activity).equals("Testdruck OK"));
        assertTrue(printer.takeRequest().getBody().readUtf8().contains("Verbindung OK"));
        assertEquals("127.0.0.1", activity.prefs.printerIp());

        // Shutting the mock down leaves every endpoint unreachable, which gives the failure text
        // that PrinterClientTest also expects.
        printer.shutdown();
        activity.binding.testPrintButton.performClick();
        Ui.waitUntil(() -> Ui.status(activity).startsWith("Testdruck Fehler: Drucker 127.0.0.1 nicht erreichbar."));
        assertEquals("Testdruck fehlgeschlagen", ShadowToast.getTextOfLatestToast());
    }
}
