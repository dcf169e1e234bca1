/*
 * Identifies a speed-test run by its id and epoch, and compares and hashes both fields by value.
 */
package com.github.welbebex.android.ui

// Equality, hashing and the string form list id before epoch, unlike the constructor.
class SpeedTestRunScope(
    val epoch: Long,
    val id: String,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SpeedTestRunScope) return false
        if (id != other.id) return false
        return epoch == other.epoch
    }

    /**
     * Multiplying the id hash by 31 before adding the epoch hash means equal scopes always hash
     * alike.
     */
    override fun hashCode(): Int = id.hashCode() * 31 + epoch.hashCode()

    override fun toString(): String = "SpeedTestRunScope(id=$id, epoch=$epoch)"
}
