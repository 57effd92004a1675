/*
 * Opens MainActivity through create, start and resume, and lets tests poll a condition while the
 * main looper runs.
 */
package ch.cyrelin.printagent;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

// Test helpers: the start screen opened as the launcher opens it, and a bounded wait for the app's background work.
final class Ui {
    static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static String status(MainActivity activity) {
        return activity.binding.statusText.getText().toString();
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 s in all; each round idles the main looper so that
        // posted results reach the views.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A last check, so a condition that became true during the final sleep still passes.
        assertTrue(done.getAsBoolean());
    }
}
