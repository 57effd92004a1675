/*
 * Pairs with the code on the IO dispatcher, stores the returned token under "agent_token", then
 * confirms by message, toast and refresh; any exception skips storing and shows its message
 * instead.
 */
package app.print

import android.widget.Toast
import ch.cyrelin.printagent.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PairingJob(activity: MainActivity, code: String) {
    try {
        val m = withContext(Dispatchers.IO) {
            // If the result is not a PairResult, the cast throws, so it is reported like any other
            // pairing failure.
            PairCoroutine(activity, code, null).invokeSuspend(Unit) as PairResult
        }
        // Persist the token received from pairing
        val editor = activity.prefs.preferences.edit()
        editor.putString("agent_token", m.token)
        editor.apply()
        activity.showMessage("Gekoppelt (${m.label})")
        Toast.makeText(
            activity,
            "Tablet gekoppelt",
            Toast.LENGTH_SHORT,
        ).show()
        activity.refresh()
    } catch (e: Exception) {
        activity.showMessage("Kopplung fehlgeschlagen: ${e.message}")
        Toast.makeText(
            activity,
            e.message ?: "Fehler",
            Toast.LENGTH_LONG,
        ).show()
    }
}
