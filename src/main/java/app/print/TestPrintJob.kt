package app.print

import android.widget.Toast
import ch.cyrelin.printagent.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun TestPrintJob(activity: MainActivity, code: String) {
    val result = withContext(Dispatchers.IO) {
        // Any exception from the test print becomes a failed Result instead of propagating.
        runCatching {
            TestPrintCoroutine(activity, code)
        }
    }
    if (result.isSuccess) {
        activity.showStatus("Testdruck OK")
        Toast.makeText(
            activity,
            "Testdruck gesendet",
            Toast.LENGTH_SHORT,
        ).show()
    } else {
        val e = result.exceptionOrNull()
        // The message can be null, which shows as "null" in the status.
        activity.showStatus("Testdruck Fehler: ${e?.message}")
        Toast.makeText(
            activity,
            "Testdruck fehlgeschlagen",
            Toast.LENGTH_LONG,
        ).show()
    }
}
