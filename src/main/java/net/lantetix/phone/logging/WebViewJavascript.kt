package net.lantetix.phone.logging

import android.webkit.WebView
import net.lantetix.phone.util.Logger

fun WebView.callJavascript(method: String, vararg params: Any) {
    // Each param is quoted using its toString, its backslashes, apostrophes and line breaks escaped. For
    // example, ("f", 1, "a") gives javascript:f('1', 'a');
    val script = "javascript:$method(${params.joinToString(", ") { param -> "'" + param.toString().replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r") + "'" }});"
    Logger.logDebug(javaClass.simpleName, "[callJavascript] $script")
    loadUrl(script)
}
