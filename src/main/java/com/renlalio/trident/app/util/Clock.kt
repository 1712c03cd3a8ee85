package com.renlalio.trident.app.util

/**
 * Source of the current time in milliseconds.
 */
class Clock {
    companion object {
        fun now(): Long = System.currentTimeMillis()
    }
}
