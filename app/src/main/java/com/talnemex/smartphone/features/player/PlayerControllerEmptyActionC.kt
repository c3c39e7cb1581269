/*
 * Singleton no-op () -> Unit; calling it has no effect and returns Unit.
 */
package com.talnemex.smartphone.features.player

/**
 * Empty functions object
 */
internal object PlayerControllerEmptyActionC : () -> Unit {
    override fun invoke() = Unit
}
