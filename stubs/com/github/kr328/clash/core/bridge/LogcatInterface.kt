/*
 * Stand-in for the native proxy core's log callback (the real core is a native library that no
 * registry serves). Registered through Bridge.nativeSubscribeLogcat; the core hands it each log
 * line it writes, as a JSON object {"level": ..., "message": ...}.
 */
package com.github.kr328.clash.core.bridge

interface LogcatInterface {
    fun received(rawLog: String)
}
