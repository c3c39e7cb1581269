/*
 * Singleton no-op () -> Unit; each invocation simply returns Unit without effects.
 */
package com.talnemex.smartphone.features.player

/**
 * Empty functions object
 */
internal object PlayerControllerEmptyActionB : () -> Unit {
    override fun invoke() = Unit
}
