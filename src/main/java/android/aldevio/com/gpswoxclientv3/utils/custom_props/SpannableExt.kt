package android.aldevio.com.gpswoxclientv3.utils.custom_props

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

/** Small builder for styled text: spannable { bold(color(c, name)) } + " " + bold(message). */
fun spannable(func: () -> SpannableString): SpannableString = func()

/** The whole text in bold; spans already on it are kept. */
fun bold(s: CharSequence): SpannableString = span(s, StyleSpan(Typeface.BOLD))

/** The whole text in the colour (an ARGB int); spans already on it are kept. */
fun color(color: Int, s: CharSequence): SpannableString = span(s, ForegroundColorSpan(color))

/**
 * The result is a new SpannableString that keeps the spans of both parts. The operands are not
 * changed.
 */
operator fun SpannableString.plus(s: String): SpannableString = SpannableString(TextUtils.concat(this, s))

operator fun SpannableString.plus(s: SpannableString): SpannableString = SpannableString(TextUtils.concat(this, s))

private fun span(s: CharSequence, what: Any): SpannableString {
    val result = SpannableString(s)
    // With SPAN_EXCLUSIVE_EXCLUSIVE, text later inserted at either end does not take on the span.
    result.setSpan(what, 0, result.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    return result
}
