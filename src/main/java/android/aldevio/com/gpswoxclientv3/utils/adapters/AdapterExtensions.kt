package android.aldevio.com.gpswoxclientv3.utils.adapters

import android.content.Context

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * Label of a checklist template type. Types are 1-based in the order of R.array.template_type;
 * an unknown type gives null.
 */
fun getCorrectItemType(type: Int): String? = when (type) {
    // For example, type 1, the first entry, is Pre-start and 2 is Service. Types 0 or 3 give null.
    1 -> "Pre-start"
    2 -> "Service"
    else -> null
}

/**
 * Resolves a colour resource to its ARGB value for the context's theme.
 */
@ColorInt
fun Context.color(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)
