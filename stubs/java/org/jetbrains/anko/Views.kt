// Stand-in for Anko's View.backgroundColor property (org.jetbrains.anko); Anko is not served here.
package org.jetbrains.anko

import android.view.View

/** Sets a plain colour background. Kotlin needs a getter for a var; the app only writes it. */
var View.backgroundColor: Int
    get() = throw UnsupportedOperationException("backgroundColor is write-only")
    set(value) = setBackgroundColor(value)
