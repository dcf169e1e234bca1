/*
 * Stand-in for the native proxy core's error type (the real core is a native library that no
 * registry serves). Thrown for every failure of the core: a profile that does not parse, a
 * controller address that cannot be bound, a load that times out.
 */
package com.github.kr328.clash.core.bridge

class ClashException(message: String, cause: Throwable? = null) : Exception(message, cause)
