/*
 * Defines a fixed set of five connection states for exhaustive matching.
 */
package com.jalsano.data

enum class ReconnectStatus {
    RECONNECT, TIMEOUT, CONNECTED, DISCONNECTED, DISMISS
}
