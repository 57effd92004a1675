/*
 * Shows the soft keyboard through a WindowInsetsController when one can be found, and otherwise
 * falls back to the base class. A controller stored on this object is tried first, then the one
 * the view reports. Only when both are missing does the base class showIme() run.
 */
package app.ime;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.inputmethod.InputMethodManager;

public final class ImeController extends ImeControllerBase {
    public WindowInsetsController insetsController;
    /**
     * The constructor hands its view only to the base class, so this field stays null until it is
     * assigned from outside. While it is null, the only controller is the stored insetsController.
     */
    public View view;

    public ImeController(View view) {
        super(view);
    }

    @Override // ime.ImeControllerBase
    public final void showIme() {
        View view = this.view;
        if (view != null && Build.VERSION.SDK_INT < 33) {
            ((InputMethodManager) view.getContext().getSystemService("input_method")).isActive();
        }
        WindowInsetsController windowInsetsController = this.insetsController;
        if (windowInsetsController == null) {
            // A null view gives no controller here, which sends control to super.showIme() below.
            windowInsetsController = view != null ? view.getWindowInsetsController() : null;
        }
        if (windowInsetsController != null) {
            windowInsetsController.show(WindowInsets.Type.ime());
        } else {
            super.showIme();
        }
    }
}
