package com.talnemex.v3.utils

/** A page that handles Back itself. */
interface CanHandleBack {
    /** Handles Back; false when the page has nothing to go back to. */
    fun handleBackPressed(): Boolean
}
