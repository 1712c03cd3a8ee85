/*
 * A signed-in LibreView session.
 */
package com.renlalio.trident.app.ui.libreview.data

class LibreViewSession(private val token: String) {
    fun newYuToken(): String = token
}
