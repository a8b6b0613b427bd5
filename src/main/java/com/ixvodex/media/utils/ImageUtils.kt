package com.ixvodex.media.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.huyanh.base.util.Log

/**
 * Decodes album art given as a file path or a content URI; null when it can't be read.
 */
fun getImageBitmap(context: Context, path: String): Bitmap? {
    if (!path.contains("://")) return BitmapFactory.decodeFile(path)
    return try {
        context.contentResolver.openInputStream(Uri.parse(path))?.use { BitmapFactory.decodeStream(it) }
    } catch (e: Exception) {
        Log.e("error read image " + path + ": " + e.message)
        null
    }
}

fun ImageView.setImageViewDrawable(resId: Int) {
    setImageDrawable(ContextCompat.getDrawable(context, resId))
}
