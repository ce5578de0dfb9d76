package com.lorvivik.shanlingcontroller.utils

import java.util.Locale

object FormatUtil {
    /** A CUE time "mm:ss:ff" (ff in frames of 1/75 s) in ms; "" or a broken time gives 0. */
    fun formatTimeString(time: String?): Long {
        val parts = time?.trim()?.split(":") ?: return 0
        if (parts.size != 3) return 0
        return try {
            parts[0].toLong() * 60_000 + parts[1].toLong() * 1000 + parts[2].toLong() * 1000 / 75
        } catch (e: NumberFormatException) {
            0
        }
    }

    /** ms as "m:ss", or "h:mm:ss" from an hour on. */
    fun formatTime(ms: Long): String {
        val seconds = ms / 1000
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s)
        else String.format(Locale.US, "%02d:%02d", m, s)
    }

    /** Bytes as "12.34 MB" (or B, KB, GB). */
    fun formatSize(bytes: Long): String {
        if (bytes < 1024) return "$bytes B"
        val units = arrayOf("KB", "MB", "GB")
        var value = bytes / 1024.0
        var unit = 0
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        return String.format(Locale.US, "%.2f %s", value, units[unit])
    }
}
