/*
 * Inflates the main layout once and looks up each view it needs by id, keeping them in final
 * fields, so callers reach the views without their own findViewById calls. inflate is the only way
 * to make one, and it also supplies the root that the activity sets as its content.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ch.cyrelin.printagent.R;

// The views of res/layout/main.xml by id.
public final class MainBinding {
    public final View root;
    public final EditText codeInput;
    public final Button pairButton;
    public final EditText printerIpInput;
    public final Button saveIpButton;
    public final Button testPrintButton;
    public final Button startButton;
    public final Button stopButton;
    public final TextView statusText;
    public final TextView stateText;

    private MainBinding(View root) {
        this.root = root;
        this.codeInput = root.findViewById(R.id.code_input);
        this.pairButton = root.findViewById(R.id.pair_button);
        this.printerIpInput = root.findViewById(R.id.printer_ip_input);
        this.saveIpButton = root.findViewById(R.id.save_ip_button);
        this.testPrintButton = root.findViewById(R.id.test_print_button);
        this.startButton = root.findViewById(R.id.start_button);
        this.stopButton = root.findViewById(R.id.stop_button);
        this.statusText = root.findViewById(R.id.status_text);
        this.stateText = root.findViewById(R.id.state_text);
    }

    public static MainBinding inflate(LayoutInflater inflater) {
        // With no parent given, the root's own layout attributes are not turned into layout params
        // here.
        return new MainBinding(inflater.inflate(R.layout.main, null, false));
    }
}
