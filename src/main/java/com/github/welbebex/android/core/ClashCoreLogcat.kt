/*
 * Receives raw core log lines, drops non-severe ones while the screen is off, and stores each line
 * in LogRepository. Lines that parse as JSON objects are split into a level and a message.
 * Anything else is stored whole as info.
 */
package com.github.welbebex.android.core

import com.github.kr328.clash.core.bridge.LogcatInterface
import com.github.welbebex.android.data.LogRepository
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class ClashCoreLogcat : LogcatInterface {
    override fun received(rawLog: String) {
        // When screen is off, suppress verbose logs unless they look like errors/warnings
        val isSevere = rawLog.contains("warning", ignoreCase = true) || rawLog.contains("error", ignoreCase = true)
        if (LogRepository.isScreenOff && !isSevere) return

        val parsed =
            try {
                LogRepository.json.decodeFromString<JsonElement>(rawLog).jsonObject
            } catch (e: Exception) {
                null
            }

        if (parsed == null) {
            LogRepository.addLog("info", rawLog, false)
        } else {
            // For example, {"type":"warning","payload":"x"} gives type warning and payload x; the
            // level and message keys take priority when present.
            val type = parsed["level"]?.jsonPrimitive?.content ?: parsed["type"]?.jsonPrimitive?.content ?: "info"
            val payload = parsed["message"]?.jsonPrimitive?.content ?: parsed["payload"]?.jsonPrimitive?.content ?: rawLog
            LogRepository.addLog(type, payload, false)
        }
    }
}
