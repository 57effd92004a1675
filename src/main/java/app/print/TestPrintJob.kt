/*
 * Sends a test print to the printer address on the IO dispatcher, then reports the outcome on the
 * caller's context with a message and a toast.
 */
package app.print

import android.widget.Toast
import ch.cyrelin.printagent.MainActivity
import lang.ResultBox
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun TestPrintJob(activity: MainActivity, printerIp: String) {
    val result = withContext(Dispatchers.IO) {
        // Catches anything thrown by the call, the cast or getOrThrow, so every failure reaches
        // the else branch instead of propagating.
        runCatching {
            (TestPrintCoroutine(activity, printerIp, null).invokeSuspend(Unit) as ResultBox).getOrThrow()
        }
    }
    if (result.isSuccess) {
        activity.showMessage("Testdruck OK")
        Toast.makeText(
            activity,
            "Testdruck gesendet",
            Toast.LENGTH_SHORT,
        ).show()
    } else {
        val e = result.exceptionOrNull()
        activity.showMessage("Testdruck Fehler: ${e?.message}")
        Toast.makeText(
            activity,
            "Testdruck fehlgeschlagen",
            Toast.LENGTH_LONG,
        ).show()
    }
}
