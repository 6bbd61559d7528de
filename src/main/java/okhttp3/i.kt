package okhttp3

import java.net.Socket

/**
 * Single-letter members are kept as declared; only c may return null, the others never do.
 */
interface i {
    fun a(): Protocol

    fun b(): Route

    fun c(): Handshake?

    fun d(): Socket
}
