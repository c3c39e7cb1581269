package com.talnemex.v3.contract

/** Asking the user for the parental PIN before a protected action. */
object PinCodeValidator {
    interface View {
        /** Asks for the PIN; [wrongPin]: the last one entered was wrong. */
        fun showPinInput(wrongPin: Boolean, onPinEntered: (String) -> Unit)

        fun hidePinInput()
    }
}
