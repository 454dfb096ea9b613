package android.aldevio.com.gpswoxclientv3.login.views

import android.util.Patterns

/** True for a server address typed by the user, with or without http(s)://, e.g. "10.0.2.2:8080". */
fun urlValid(url: String): Boolean = url.isNotBlank() && Patterns.WEB_URL.matcher(url.trim()).matches()
