/*
 * Drives the real app from a script on standard input inside one Robolectric test, so a person or
 * a tool can type into fields, tap buttons and watch the screen change. After every command,
 * settle drains the main looper and replays the service starts and stops that Robolectric only
 * records. printScreen then dumps the screen's texts, the focus, the keyboard, the latest toast
 * and the latest notification. One ServiceController stands for the running service: it is created
 * on the first recorded start and dropped on a stop.
 */
package ch.cyrelin.printagent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

// The app's host: opens MainActivity under Robolectric, plays the lines of standard input
// (type <view id> <text>, tap <view id>, wait <seconds>) and prints the screen after each.
// It creates, starts and destroys PrintAgentService as Android would. Run by ./start, not by mvn test.
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private MainActivity activity;
    /**
     * Null while no PrintAgentService is running; settle creates it and destroys it.
     */
    private ServiceController<PrintAgentService> service;
    /**
     * Start ids count up across the whole session, so each start gets a new id.
     */
    private int startId;

    @Test
    public void run() throws Exception {
        // setup takes the activity through create, start and resume, so it is visible before the
        // first dump.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        printScreen("start");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            // The line is split into at most three parts, so the text after "type <id> " keeps its
            // spaces; e.g. "type code_input 12 34" sets "12 34".
            String[] words = line.stripLeading().split(" ", 3);
            try {
                switch (words[0]) {
                    // A type line with no text clears the field; a view that is not an EditText
                    // throws, and the error is reported below.
                    case "type":
                        ((EditText) view(words[1])).setText(words.length > 2 ? words[2] : "");
                        break;
                    case "tap":
                        view(words[1]).performClick();
                        break;
                    case "wait":
                        // Seconds may be fractional: "wait 1.5" waits 1500 ms of wall-clock time,
                        // settling the looper and the services every 50 ms.
                        long end = System.currentTimeMillis() + (long) (Double.parseDouble(words[1]) * 1000);
                        while (System.currentTimeMillis() < end) {
                            settle();
                            Thread.sleep(50);
                        }
                        break;
                    // A blank line, including one of only spaces once stripLeading has run, is
                    // skipped without a dump.
                    case "":
                        continue;
                    // An unknown command prints the usage and also skips the dump.
                    default:
                        System.out.println("? type <view id> <text> | tap <view id> | wait <seconds>");
                        continue;
                }
            } catch (RuntimeException e) {
                // Any runtime error, e.g. an unknown view id, a missing argument or a bad number,
                // is printed, and the loop goes on with the next line.
                System.out.println("? " + e);
                continue;
            }
            // Only commands that ran get a settle and a dump, headed by the trimmed line.
            settle();
            printScreen(line.strip());
        }
        // At the end of input, a service that is still running is destroyed before the test
        // returns.
        if (service != null) {
            service.destroy();
        }
    }

    private View view(String id) {
        // Ids are looked up by resource name, e.g. "pair_button"; getIdentifier gives 0 for an
        // unknown name, which finds no view and ends in the exception below.
        View view = activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
        if (view == null) {
            throw new IllegalArgumentException("no view " + id);
        }
        return view;
    }

    // Runs what the main thread has queued and the services that the app started or stopped.
    private void settle() {
        Application app = RuntimeEnvironment.getApplication();
        // Idled first, so work posted by a click has run and queued its service intents.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records startService calls; each one is replayed here in order, and the
        // first creates the controller.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (service == null) {
                service = Robolectric.buildService(PrintAgentService.class, intent).create();
            }
            // The controller is reused, so a second start reaches the running service's
            // onStartCommand rather than a new instance.
            service.withIntent(intent).startCommand(0, ++startId);
        }
        // Any number of recorded stops ends the one service, and the queue is drained so no old
        // stop is replayed later.
        while (shadowOf(app).getNextStoppedService() != null) {
            if (service != null) {
                service.destroy();
                service = null;
            }
        }
        // Idled again for work that create, startCommand or destroy posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void printScreen(String after) {
        StringBuilder screen = new StringBuilder("=== after: ").append(after).append('\n');
        appendTexts(activity.getWindow().getDecorView(), screen);
        View focus = activity.getWindow().getDecorView().findFocus();
        boolean keyboard = shadowOf(activity.getSystemService(InputMethodManager.class)).isSoftInputVisible();
        screen.append("focus: ").append(focus == null ? "none" : name(focus))
                .append(", keyboard: ").append(keyboard ? "shown" : "hidden").append('\n');
        // Robolectric keeps the latest toast across commands, so an old toast shows until a new
        // one replaces it; before any toast this prints "null".
        screen.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        List<Notification> notifications = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
        // Only the newest notification's text is shown.
        screen.append("notification: ").append(notifications.isEmpty() ? "none"
                : notifications.get(notifications.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        System.out.print(screen);
        System.out.flush();
    }

    private void appendTexts(View view, StringBuilder screen) {
        // EditTexts are TextViews too, so field contents are dumped; buttons and views without an
        // id are left out, and name needs an id.
        if (view instanceof TextView && !(view instanceof Button) && view.getId() != View.NO_ID) {
            screen.append(name(view)).append(": ").append(((TextView) view).getText()).append('\n');
        }
        // Walks depth first, in child order, so the lines follow the order of the layout.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                appendTexts(group.getChildAt(i), screen);
            }
        }
    }

    private String name(View view) {
        // Gives the bare id name, e.g. "status_text", which is the form that tap and type accept.
        return activity.getResources().getResourceEntryName(view.getId());
    }
}
