/*
 * Runs a foreground service that polls for pending print jobs and forwards each one to a network
 * printer, while keeping one ongoing notification up to date with the current status. onCreate
 * must run first: it fills the lateinit prefs and creates the notification channel. onStartCommand
 * then posts the foreground notification and launches one background job in the service's scope.
 * runPrintLoop reads pairing state, printer IP and device id from prefs, reports each job's
 * outcome back to jobStore, and repeats until onDestroy cancels the scope.
 */
package ch.cyrelin.printagent

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import app.print.PrefsStore
import app.print.PrintJobStore
import app.print.PrinterClient
import app.print.ServiceLaunchJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import lang.ResultBox

class PrintAgentService : Service() {

    private lateinit var prefs: PrefsStore
    /**
     * SupervisorJob means a failed child coroutine does not cancel the scope, and Dispatchers.IO
     * keeps the blocking network calls off the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Holds the launched job so that repeated start commands can check whether it is still
     * running.
     */
    private var printJob: Job? = null
    private val jobStore = PrintJobStore()
    private val printerClient = PrinterClient()

    companion object {
        const val START_COUNT = 0

        /** Id of the service's foreground notification. */
        const val SERVICE_ID = 4217
        
        /** Main print loop - runs in coroutine on IO dispatcher */
        @JvmStatic
        suspend fun runPrintLoop(service: PrintAgentService) {
            // The counter is not incremented on the unpaired or missing-IP paths, because continue
            // skips the increment at the end of the loop body.
            var loopCount = START_COUNT
            
            // The loop ends only when onDestroy cancels the scope; the delay calls are the points
            // where that cancellation takes effect.
            while (service.scope.isActive) {
                try {
                    // Check if paired
                    if (!service.prefs.isPaired) {
                        service.showNotification("Nicht gekoppelt – App öffnen")
                        delay(5000L)
                        continue
                    }

                    // Check if printer is configured
                    val printerIp = service.prefs.printerIp
                    if (printerIp.isBlank()) {
                        service.showNotification("Drucker-IP fehlt")
                        delay(5000L)
                        continue
                    }

                    // Heartbeat every 5th loop, errors are ignored
                    if (loopCount % 5 == 0) {
                        runCatching {
                            service.jobStore.heartbeat(service.prefs.deviceId, service.prefs.printerIp)
                        }
                    }

                    // Fetch pending print jobs
                    val jobs = service.jobStore.pending(service.prefs.deviceId)
                    
                    if (jobs.isEmpty()) {
                        service.showNotification(service.getString(R.string.notif_running))
                    } else {
                        for (job in jobs) {
                            service.showNotification("Drucke ${job.kind} …")
                            
                            // Send print job to printer
                            val result = runCatching { ResultBox(service.printerClient.sendSoapRequest(service.prefs.printerIp, job.payload)).getOrThrow() }
                            
                            when {
                                result.isSuccess -> {
                                    // Success - mark as printed
                                    service.jobStore.markPrinted(
                                        service.prefs.deviceId, 
                                        job.id, 
                                        null, 
                                        true
                                    )
                                }
                                else -> {
                                    // Error - mark as failed with the error message
                                    service.jobStore.markPrinted(
                                        service.prefs.deviceId, 
                                        job.id, 
                                        result.exceptionOrNull()?.message, 
                                        false
                                    )
                                }
                            }
                        }
                        service.showNotification(service.getString(R.string.notif_running))
                    }
                } catch (e: Exception) {
                    // Network error - retried on the next loop
                    service.showNotification("Fehler: ${e.message?.take(40) ?: "Netzwerk"}")
                }

                loopCount++
                delay(2000L)
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        prefs = PrefsStore(this)
        
        // Create notification channel
        val mgr = getSystemService(NotificationManager::class.java)
        // The channel id must match the one used in buildNotification, or notifications posted
        // with the builder will not show.
        mgr.createNotificationChannel(
            NotificationChannel(
                "cyrelin_print",
                getString(R.string.notif_channel),
                NotificationManager.IMPORTANCE_LOW
            )
        )
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Start foreground immediately
        startForeground(
            4217, 
            buildNotification(getString(R.string.notif_running))
        )
        
        // Mark service as enabled
        prefs.preferences.edit().putBoolean("service_enabled", true).apply()
        
        // Start print loop if not already running
        if (printJob?.isActive != true) {
            printJob = scope.launch { 
                ServiceLaunchJob(this@PrintAgentService)
            }
        }
        
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // then null, and it is not read here.
        return START_STICKY
    }

    override fun onDestroy() {
        // Cancelling the scope makes isActive false and interrupts any pending delay, which ends
        // the loop.
        printJob?.cancel()
        scope.cancel()
        super.onDestroy()
    }

    private fun showNotification(text: String) {
        val mgr = getSystemService(NotificationManager::class.java)
        mgr.notify(4217, buildNotification(text))
    }

    private fun buildNotification(text: String): android.app.Notification {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent on every rebuild, and
        // it always opens MainActivity.
        val intent = PendingIntent.getActivity(
            this, 0,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val title = getString(R.string.notif_title)
        
        return Notification.Builder(this, "cyrelin_print").apply {
            setWhen(System.currentTimeMillis())
            setSmallIcon(R.drawable.ic_launcher)
            // Title and text are each capped at 5120 characters (5 * 1024).
            setContentTitle(title.take(5 * 1024))
            setContentText(text.take(5 * 1024))
            setContentIntent(intent)
            setOngoing(true)
            setOnlyAlertOnce(false)
            setAutoCancel(false)
            // The contextual-actions setter exists only from API 29 (Q), so it is skipped on older
            // devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                setAllowSystemGeneratedContextualActions(true)
            }
        }.build()
    }
}
