/*
 * Builds the start screen from MainBinding, gives its five buttons a ButtonClickListener by their
 * position, and keeps a one-line state summary in step with the stored settings. refresh reads
 * PrefsStore afresh on each call, and a preference listener reruns it whenever any setting
 * changes, so the summary never holds stale state. The fields are public, and each listener gets
 * the activity itself.
 */
package ch.cyrelin.printagent

import android.Manifest
import android.app.Activity
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import app.ime.ImeController
import app.print.ButtonClickListener
import app.print.PrefsStore
import app.print.PrintJobStore
import app.print.PrinterClient
import databinding.MainBinding
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/** The start screen: pairing, the printer's IP, test print and the print service. */
class MainActivity : Activity() {

    companion object {
        /** Request code of the notification permission. */
        const val REQUEST_CODE = 1001
    }

    lateinit var binding: MainBinding
    lateinit var prefs: PrefsStore

    @JvmField
    val jobStore = PrintJobStore()

    @JvmField
    val printerClient = PrinterClient()

    /** Runs the buttons' jobs; cancelled with the activity. */
    @JvmField
    val scope = MainScope()

    /** Keeps the state line current when a setting changes, e.g. when the service turns itself on. */
    private val prefsListener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> refresh() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        prefs = PrefsStore(this)
        // Registered before the first refresh and removed in onDestroy; SharedPreferences holds
        // listeners only weakly, so keeping this one in a field keeps it alive.
        prefs.preferences.registerOnSharedPreferenceChangeListener(prefsListener)
        // Actions 0-4 of ButtonClickListener.
        listOf(binding.pairButton, binding.saveIpButton, binding.startButton, binding.stopButton, binding.testPrintButton)
            .forEachIndexed { action, button -> button.setOnClickListener(ButtonClickListener(this, action)) }
        // The field starts from the saved IP, and is empty when none was saved.
        binding.printerIpInput.setText(prefs.printerIp)
        // Notifications became a runtime permission only with Android 13 (TIRAMISU), so earlier
        // versions skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), REQUEST_CODE)
        }
        // Without a token, the code field takes focus and the keyboard opens, ready for the
        // pairing code.
        if (!prefs.isPaired) {
            ImeController(binding.codeInput).showIme()
        }
        // Runs last, after prefs and binding are set, because refresh reads both.
        refresh()
    }

    override fun onDestroy() {
        // Cancels button jobs that are still running when the activity goes.
        scope.cancel()
        prefs.preferences.unregisterOnSharedPreferenceChangeListener(prefsListener)
        super.onDestroy()
    }

    fun showMessage(text: String) {
        binding.statusText.text = text
    }

    /** The state line: paired or not, the saved printer IP, the service on or off. */
    fun refresh() {
        // On a fresh install this gives "Nicht gekoppelt · Drucker-IP: keine · Dienst: aus", which
        // MainActivityTest checks.
        val paired = if (prefs.isPaired) "Gekoppelt" else "Nicht gekoppelt"
        val ip = prefs.printerIp.ifBlank { "keine" }
        // service_enabled is read straight from the preferences file, because PrefsStore has no
        // property for it.
        val service = if (prefs.preferences.getBoolean("service_enabled", false)) "an" else "aus"
        binding.stateText.text = "$paired · Drucker-IP: $ip · Dienst: $service"
    }
}
