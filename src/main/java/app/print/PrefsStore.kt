/*
 * Reads the agent's settings from one private preferences file. A missing string comes back as
 * empty text rather than null, so callers test for emptiness, not null.
 */
package app.print

import android.content.Context
import android.content.SharedPreferences

/** The agent's settings: the token from pairing and the printer's IP, with `service_enabled` beside them. */
class PrefsStore(context: Context) {
    @JvmField
    val preferences: SharedPreferences = context.getSharedPreferences("print_agent", Context.MODE_PRIVATE)

    /** The token that pairing stored; the print loop sends it with every call. */
    val deviceId: String
        get() = preferences.getString("agent_token", null).orEmpty()

    /**
     * A token made only of spaces counts as unpaired.
     */
    val isPaired: Boolean
        get() = deviceId.isNotBlank()

    @get:JvmName("printerIp")
    val printerIp: String
        get() = preferences.getString("printer_ip", null).orEmpty()
}
