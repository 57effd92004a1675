/*
 * Checks the first launch with empty settings. The state line shows every default, the code field
 * has focus with the keyboard shown, and the notification permission was requested with the
 * activity's request code. The permission assertion can hold only when Robolectric runs at API 33
 * or later, because the activity skips the request below that.
 */
package ch.cyrelin.printagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.InputMethodManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void unpairedStartScreenAsksForTheCode() {
        MainActivity activity = Ui.open();
        assertEquals("Nicht gekoppelt · Drucker-IP: keine · Dienst: aus", activity.binding.stateText.getText().toString());
        assertSame(activity.binding.codeInput, activity.getWindow().getDecorView().findFocus());
        assertTrue(shadowOf(activity.getSystemService(InputMethodManager.class)).isSoftInputVisible());
        assertEquals(MainActivity.REQUEST_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
