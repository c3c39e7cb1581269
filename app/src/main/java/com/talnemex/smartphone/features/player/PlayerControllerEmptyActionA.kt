/*
 * Singleton no-op () -> Unit; invoking it does nothing and returns Unit.
 */
package com.talnemex.smartphone.features.player

/**
 * Empty functions object
 */
internal object PlayerControllerEmptyActionA : () -> Unit {
    override fun invoke() = Unit
}
