package com.ixvodex.media.file

import java.util.Locale

object FileUtility {
    private val units = arrayOf("KB", "MB", "GB", "TB")

    /** Bytes as text in powers of 1024, e.g. 3355443 gives "3.2 MB"; below 1 KB the plain count ("512 B"). */
    fun convertFileSize(size: Long): String {
        if (size < 1024) return "$size B"
        var value = size / 1024.0
        var unit = 0
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit])
    }
}
