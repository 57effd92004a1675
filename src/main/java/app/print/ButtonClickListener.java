/*
 * One click listener class serves several buttons of MainActivity, and the action number passed at
 * construction picks the behaviour. Action 0 checks a pairing code and launches pairing on the
 * activity scope. Action 1 saves the printer IP. Action 2 starts PrintAgentService once the app is
 * paired and has an IP. Action 3 clears the service flag and stops the service. Any other value
 * saves the IP and launches a test print. Every branch works through the activity's binding, prefs
 * and scope, and most end with showMessage and refresh so the screen shows the new state.
 */
package app.print;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.view.View;
import android.widget.Toast;

import ch.cyrelin.printagent.MainActivity;
import ch.cyrelin.printagent.PrintAgentService;

import databinding.MainBinding;

import java.util.regex.Pattern;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import text.StringOps;

public final class ButtonClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick: 0 to 3 select their own cases and every other value takes the
     * default test-print branch.
     */
    public final int action;
    public final MainActivity activity;

    public ButtonClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                int i4 = MainActivity.REQUEST_CODE;
                MainActivity mainActivity = this.activity;
                MainBinding mainBinding = mainActivity.binding;
                Editable text = mainBinding.codeInput.getText();
                String obj = text != null ? text.toString() : null;
                String code = obj != null ? StringOps.trim(obj).toString() : null;
                // Missing text becomes an empty string, which then fails the six-digit check
                // below, so an empty field ends in the toast rather than an exception.
                if (code == null) {
                    code = "";
                }
                // Matches exactly six digits after trimming. For example, " 123456 " becomes
                // "123456" and passes, while "12345", "1234567" and "12a456" are rejected.
                Pattern compile = Pattern.compile("^\\d{6}$");
                if (compile.matcher(code).matches()) {
                    // Copied into an effectively final local so the lambda below can capture it.
                    String pairCode = code;
                    // launch returns at once and the pairing work runs later in the activity's
                    // scope, so the click handler never waits for the network.
                    BuildersKt.launch(mainActivity.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> PairingJobKt.PairingJob(mainActivity, pairCode, continuation));
                    return;
                } else {
                    Toast.makeText(mainActivity, "Bitte 6-stelligen Code eingeben", 0).show();
                    return;
                }
            case 1:
                int i5 = MainActivity.REQUEST_CODE;
                MainActivity mainActivity2 = this.activity;
                PrefsStore agentPrefs = mainActivity2.prefs;
                MainBinding mainBinding2 = mainActivity2.binding;
                Editable text2 = mainBinding2.printerIpInput.getText();
                String obj2 = text2 != null ? text2.toString() : null;
                if (obj2 == null) {
                    obj2 = "";
                }
                SharedPreferences.Editor editor = agentPrefs.preferences.edit();
                // The trimmed text is stored without a blank check, so an empty field overwrites
                // any saved IP. The default branch refuses that case.
                editor.putString("printer_ip", StringOps.trim(obj2).toString());
                editor.apply();
                PrefsStore agentPrefs2 = mainActivity2.prefs;
                // The message reads the value back through prefs.printerIp(). apply() updates the
                // in-memory preferences at once, so the new entry is already visible here.
                mainActivity2.showMessage("IP gespeichert: ".concat(agentPrefs2.printerIp()));
                Toast.makeText(mainActivity2, "IP gespeichert", 0).show();
                mainActivity2.refresh();
                return;
            case 2:
                int i6 = MainActivity.REQUEST_CODE;
                MainActivity mainActivity3 = this.activity;
                PrefsStore agentPrefs3 = mainActivity3.prefs;
                // Pairing is checked before the IP, so an unpaired device always gets the pairing
                // toast first.
                if (!agentPrefs3.isPaired()) {
                    Toast.makeText(mainActivity3, "Zuerst koppeln", 0).show();
                    return;
                }
                PrefsStore agentPrefs4 = mainActivity3.prefs;
                if (StringOps.isBlank(agentPrefs4.printerIp())) {
                    Toast.makeText(mainActivity3, "Drucker-IP eintragen", 0).show();
                    return;
                } else {
                    int serviceId = PrintAgentService.SERVICE_ID;
                    // The service is started only after both checks pass.
                    mainActivity3.startForegroundService(new Intent(mainActivity3, (Class<?>) PrintAgentService.class));
                    mainActivity3.showMessage("Dienst gestartet");
                    mainActivity3.refresh();
                    return;
                }
            case 3:
                int i7 = MainActivity.REQUEST_CODE;
                MainActivity mainActivity4 = this.activity;
                int serviceId2 = PrintAgentService.SERVICE_ID;
                // This writes through a new PrefsStore built from the activity rather than through
                // activity.prefs. The flag is written before the service is stopped.
                SharedPreferences.Editor editor2 = new PrefsStore(mainActivity4).preferences.edit();
                editor2.putBoolean("service_enabled", false);
                editor2.apply();
                mainActivity4.stopService(new Intent(mainActivity4, (Class<?>) PrintAgentService.class));
                mainActivity4.showMessage("Dienst gestoppt");
                mainActivity4.refresh();
                return;
            default:
                int i8 = MainActivity.REQUEST_CODE;
                MainActivity mainActivity5 = this.activity;
                MainBinding mainBinding3 = mainActivity5.binding;
                Editable text3 = mainBinding3.printerIpInput.getText();
                String obj3 = text3 != null ? text3.toString() : null;
                if (obj3 == null) {
                    obj3 = "";
                }
                // Blank input is rejected before anything is saved, so a stored IP is never
                // replaced by an empty one here.
                if (StringOps.isBlank(obj3)) {
                    Toast.makeText(mainActivity5, "IP eintragen", 0).show();
                    return;
                }
                PrefsStore agentPrefs5 = mainActivity5.prefs;
                SharedPreferences.Editor editor3 = agentPrefs5.preferences.edit();
                editor3.putString("printer_ip", StringOps.trim(obj3).toString());
                editor3.apply();
                // The untrimmed text goes to the test print. That is harmless because
                // sendSoapRequest trims and normalises it again.
                String printerIp = obj3;
                BuildersKt.launch(mainActivity5.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> TestPrintJobKt.TestPrintJob(mainActivity5, printerIp, continuation));
                return;
        }
    }
}
