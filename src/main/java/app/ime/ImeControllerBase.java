/*
 * Gives one view focus and then asks the input method service to show the soft keyboard for it.
 */
package app.ime;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

// Opens the soft keyboard for a view through the InputMethodManager.
public class ImeControllerBase {
    public final View target;

    public ImeControllerBase(View view) {
        this.target = view;
    }

    public void showIme() {
        View view = this.target;
        // Focus comes first, so the keyboard request below targets this view.
        view.requestFocus();
        // Posted, so that the keyboard opens once the view's window is shown.
        view.post(() -> ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0));
    }
}
