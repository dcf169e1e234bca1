/*
 * Defines the closed set of commands handled around the VPN service. Start, restart and stop
 * requests carry a start id and a sequence number, start outcomes are keyed by a token, and one
 * command covers a null-intent start. The constructors are internal, and ConsistentCopyVisibility
 * makes the generated copy functions internal as well.
 */
package com.github.welbebex.android.service

internal sealed interface ServiceCommand {
    @ConsistentCopyVisibility
    data class Start internal constructor(
        val startId: Int,
        val seq: Long,
    ) : ServiceCommand

    @ConsistentCopyVisibility
    data class Restart internal constructor(
        val startId: Int,
        val seq: Long,
    ) : ServiceCommand

    // always clears the persisted intent
    @ConsistentCopyVisibility
    data class Stop internal constructor(
        val startId: Int?,
        val seq: Long,
    ) : ServiceCommand {
        /**
         * Adds a constant term for the always-true persisted-intent flag. The generated equals
         * still compares only startId and seq, so equal values still have equal hashes.
         */
        override fun hashCode(): Int {
            return ((startId?.hashCode() ?: 0) * 31 + seq.hashCode()) * 31 + true.hashCode()
        }

        override fun toString(): String {
            return "Stop(startId=$startId, seq=$seq, clearPersistedIntent=true)"
        }
    }

    @ConsistentCopyVisibility
    data class StartSucceeded internal constructor(
        val token: Long,
        val coreVersion: String,
        val appLanguage: String,
    ) : ServiceCommand

    @ConsistentCopyVisibility
    data class StartFailed internal constructor(
        val token: Long,
        val message: String,
    ) : ServiceCommand

    @ConsistentCopyVisibility
    data class UnwantedNullStart internal constructor(
        val startId: Int,
        val seq: Long,
    ) : ServiceCommand
}
