/*
 * Exercises the start and stop buttons and the print loop of PrintAgentService against mock
 * servers. The back end serves two jobs on the first pending call and none afterwards; the printer
 * accepts only bodies that contain epos-print, so job 1 prints and job 2 fails. The recorded calls
 * are then read by position, which relies on the loop's order: heartbeat, pending, then one mark
 * per job.
 */
package ch.cyrelin.printagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.SharedPreferences;

import app.print.PrefsStore;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrintServiceTest {
    /**
     * Robolectric gives each test a fresh application, so these preferences start empty.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file that the app uses, edited directly to set up each case.
     */
    private final SharedPreferences prefs = new PrefsStore(app).preferences;

    @Test
    public void startNeedsPairingAndPrinterIp() {
        MainActivity activity = Ui.open();
        // Start is refused until the tablet is paired, and then until an IP is set; no service is
        // started either time.
        activity.binding.startButton.performClick();
        assertEquals("Zuerst koppeln", ShadowToast.getTextOfLatestToast());
        prefs.edit().putString("agent_token", "pa_1").apply();
        activity.binding.startButton.performClick();
        assertEquals("Drucker-IP eintragen", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedService());

        prefs.edit().putString("printer_ip", "127.0.0.1").apply();
        activity.binding.startButton.performClick();
        // With both set, the start is recorded but not run, because Robolectric does not start
        // services on its own.
        assertEquals(PrintAgentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("Dienst gestartet", Ui.status(activity));
    }

    @Test
    public void printLoopPrintsEachJobAndReportsIt() throws Exception {
        // Dispatcher threads add to this list while the test reads it, hence a thread-safe list.
        List<RecordedRequest> calls = new CopyOnWriteArrayList<>();
        MockWebServer backend = new MockWebServer();
        backend.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                calls.add(request);
                // True only for the very first pending call, counted after this request was added
                // to calls.
                boolean first = request.getPath().endsWith("pending") && calls.stream().filter(r -> r.getPath().endsWith("pending")).count() == 1;
                return new MockResponse().setBody(first
                        ? "{\"ok\":true,\"jobs\":[{\"id\":\"1\",\"kind\":\"bon\",\"payload\":\"<epos-print>Tisch 4</epos-print>\"},"
                                + "{\"id\":\"2\",\"kind\":\"bon\",\"payload\":\"<note/>\"}]}"
                        : "{\"ok\":true,\"jobs\":[]}");
            }
        });
        MockWebServer printer = new MockWebServer();
        printer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Judged by body content: job 2, whose payload is <note/>, gets SchemaError, and
                // that is the failure checked at the end.
                boolean epos = request.getBody().readUtf8().contains("epos-print");
                return new MockResponse().setBody(epos ? "<response success=\"true\"/>" : "<response success=\"false\" code=\"SchemaError\"/>");
            }
        });
        backend.start();
        // Port 8008 on loopback is the first printer endpoint, as PrinterClientTest also shows.
        printer.start(InetAddress.getByName("127.0.0.1"), 8008);
        // Set before the service is built, so any PrintJobStore it makes sees the mock back end.
        System.setProperty("printagent.server", backend.url("/").toString());
        prefs.edit().putString("agent_token", "pa_1").putString("printer_ip", "127.0.0.1").apply();
        try {
            // Built directly rather than through the activity; startCommand starts the loop.
            ServiceController<PrintAgentService> service = Robolectric.buildService(PrintAgentService.class).create().startCommand(0, 1);
            // Two marks mean both jobs were handled; waitUntil idles the main looper in the
            // meantime.
            Ui.waitUntil(() -> calls.stream().filter(r -> r.getPath().endsWith("mark")).count() == 2);
            // The running service has set service_enabled and posted a notification.
            assertTrue(prefs.getBoolean("service_enabled", false));
            assertFalse(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());

            // Fixed positions: 0 is the heartbeat, 1 the pending call, 2 and 3 the marks for jobs
            // 1 and 2.
            JSONObject heartbeat = new JSONObject(calls.get(0).getBody().readUtf8());
            assertEquals("/rpc/printer_agent_heartbeat", calls.get(0).getPath());
            assertEquals("pa_1", heartbeat.getString("p_token"));
            assertEquals("127.0.0.1", heartbeat.getString("p_printer_ip"));
            JSONObject printed = new JSONObject(calls.get(2).getBody().readUtf8());
            JSONObject failed = new JSONObject(calls.get(3).getBody().readUtf8());
            assertEquals("1", printed.getString("p_job_id"));
            assertTrue(printed.getBoolean("p_ok"));
            assertEquals("2", failed.getString("p_job_id"));
            assertFalse(failed.getBoolean("p_ok"));
            // The printer's code and the endpoint reach the back end in the error text.
            assertTrue(failed.getString("p_error").contains("SchemaError @ http://127.0.0.1:8008"));

            // Checks that no further call arrives within 2.5 s of destroy, so the loop ends with
            // the service.
            service.destroy();
            int count = calls.size();
            Thread.sleep(2500);
            assertEquals(count, calls.size());
        } finally {
            // Runs in finally, so a failed assertion does not leave port 8008 taken or the
            // property set for the next test.
            backend.shutdown();
            printer.shutdown();
            System.clearProperty("printagent.server");
        }
    }

    @Test
    public void stopTurnsTheServiceOff() {
        MainActivity activity = Ui.open();
        // Marks the service as running before stop is tapped.
        prefs.edit().putBoolean("service_enabled", true).apply();
        activity.binding.stopButton.performClick();
        // The default is true here, so the check passes only if stop wrote false rather than
        // leaving the key unset.
        assertFalse(prefs.getBoolean("service_enabled", true));
        // Stop is recorded as a stopService call for PrintAgentService.
        assertEquals(PrintAgentService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("Dienst gestoppt", Ui.status(activity));
        assertTrue(activity.binding.stateText.getText().toString().endsWith("Dienst: aus"));
    }
}
