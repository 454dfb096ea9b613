// Stand-in for Anko's View.backgroundColor property (org.jetbrains.anko); Anko is not served here.
package org.jetbrains.anko

import android.graphics.drawable.ColorDrawable
import android.view.View

/** Sets a plain colour background; reads back that colour, or 0 when the background is not one. */
var View.backgroundColor: Int
    get() = (background as? ColorDrawable)?.color ?: 0
    set(value) = setBackgroundColor(value)
