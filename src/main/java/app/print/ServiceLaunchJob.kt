/*
 * Hands the service to its print loop and suspends until that call returns.
 */
package app.print

import ch.cyrelin.printagent.PrintAgentService

suspend fun ServiceLaunchJob(service: PrintAgentService) {
    PrintAgentService.runPrintLoop(service)
}
