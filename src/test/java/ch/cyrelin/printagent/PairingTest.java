/*
 * Runs the pair button against a mock back end and checks what pairing sends, stores and shows.
 * Each test points the printagent.server property at a fresh MockWebServer before it opens the
 * activity, and clears the property afterwards.
 */
package ch.cyrelin.printagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PairingTest {
    private final MockWebServer backend = new MockWebServer();
    private MainActivity activity;

    @Before
    public void open() throws Exception {
        backend.start();
        // Set before Ui.open, because the activity's PrintJobStore reads the property once, when
        // the activity is constructed.
        System.setProperty("printagent.server", backend.url("/").toString());
        activity = Ui.open();
    }

    @After
    public void close() throws Exception {
        backend.shutdown();
        System.clearProperty("printagent.server");
    }

    private void pair(String code) {
        activity.binding.codeInput.setText(code);
        activity.binding.pairButton.performClick();
    }

    @Test
    public void sixDigitCodePairsTheTablet() throws Exception {
        backend.enqueue(new MockResponse().setBody("{\"ok\":true,\"token\":\"pa_7\",\"agentId\":\"a1\",\"label\":\"Küche\"}"));
        // Spaces around the code are trimmed before sending, as the p_code check below shows.
        pair(" 123456 ");
        // Pairing finishes in the background, so the test polls; the label from the reply appears
        // in the status.
        Ui.waitUntil(() -> Ui.status(activity).equals("Gekoppelt (Küche)"));
        RecordedRequest request = backend.takeRequest();
        assertEquals("/rpc/printer_agent_pair", request.getPath());
        assertEquals("123456", new JSONObject(request.getBody().readUtf8()).getString("p_code"));
        // The reply's token is stored as agent_token and read back through deviceId.
        assertEquals("pa_7", activity.prefs.getDeviceId());
        assertEquals("Tablet gekoppelt", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.binding.stateText.getText().toString().startsWith("Gekoppelt"));
    }

    @Test
    public void codeThatIsNotSixDigitsIsNotSent() {
        // A letter makes the code invalid; the toast comes at once, and the back end gets no
        // request.
        pair("12a456");
        assertEquals("Bitte 6-stelligen Code eingeben", ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.getRequestCount());
    }

    @Test
    public void refusedPairingShowsWhy() throws Exception {
        backend.enqueue(new MockResponse().setBody("{\"ok\":false}"));
        // An ok reply that carries only a token is rejected as an invalid answer; it is the second
        // reason checked.
        backend.enqueue(new MockResponse().setBody("{\"ok\":true,\"token\":\"x_1\"}"));
        // The reason is shown in the "HTTP code: body" wording.
        backend.enqueue(new MockResponse().setResponseCode(500).setBody("down"));
        // The three replies are used in order, one per tap, and each is waited for before the next
        // tap.
        for (String why : new String[] {"Kopplung fehlgeschlagen", "Ungültige Server-Antwort", "HTTP 500: down"}) {
            pair("123456");
            Ui.waitUntil(() -> Ui.status(activity).equals("Kopplung fehlgeschlagen: " + why));
        }
        // None of the three failures stored a token.
        assertFalse(activity.prefs.isPaired());
    }
}
