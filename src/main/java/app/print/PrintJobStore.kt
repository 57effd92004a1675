/*
 * Talks to the back end for the agent. The heartbeat, pending and mark calls each turn their
 * arguments into a JSON object and pass it to postJson, which posts it with one shared OkHttp
 * client and parses the reply. postJson blocks in execute() until the whole reply is read, so it
 * belongs off Android's main thread.
 */
package app.print

import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/** The back end's calls: JSON POSTed to `<server>/rpc/<name>`, a JSON object read back. */
class PrintJobStore {
    /** The back end's address, set by the system property `printagent.server`. */
    private val server = System.getProperty("printagent.server", "http://127.0.0.1:8787").trimEnd('/')
    /**
     * One client serves every call; a host that does not answer fails after 8 s when connecting,
     * or after 20 s of silence while reading.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    /** Posts [body] to the call [name]; an answer that is not 2xx is an error with its message. */
    fun postJson(name: String, body: JSONObject): JSONObject {
        val request = Request.Builder()
            .url("$server/rpc/$name")
            .post(body.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        // use closes the response when the block ends, so the body is read inside it; an absent
        // body reads as empty text, which JSONObject then rejects.
        client.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                // Only the first 200 characters of the body go into the message; e.g. a 500 with
                // the body down gives "HTTP 500: down".
                throw IllegalStateException("HTTP ${response.code}: ${text.take(200)}")
            }
            return JSONObject(text)
        }
    }

    fun heartbeat(token: String, printerIp: String) {
        postJson("printer_agent_heartbeat", JSONObject().put("p_token", token).put("p_printer_ip", printerIp))
    }

    /** The jobs that wait to be printed. */
    fun pending(token: String): List<PrintJob> {
        // A reply without a jobs array means there is nothing to print, not an error.
        val jobs = postJson("printer_agent_pending", JSONObject().put("p_token", token)).optJSONArray("jobs")
            ?: return emptyList()
        return (0 until jobs.length()).map {
            val job = jobs.getJSONObject(it)
            // id and payload are required, so a job lacking either makes the whole call throw
            // JSONException; a missing kind becomes empty text.
            PrintJob(job.getString("id"), job.optString("kind"), job.getString("payload"))
        }
    }

    /** Reports a job printed ([ok]) or failed with [error]. */
    fun markPrinted(token: String, jobId: String, error: String?, ok: Boolean) {
        // A null error is sent as JSONObject.NULL, so p_error is still present; put with a plain
        // null would remove the key.
        postJson(
            "printer_agent_mark",
            JSONObject().put("p_token", token).put("p_job_id", jobId).put("p_ok", ok).put("p_error", error ?: JSONObject.NULL),
        )
    }
}
