package com.talnemex.features.pinCode

import android.text.InputType
import android.widget.EditText
import com.talnemex.features.dialog.AlertDialogState
import com.talnemex.smartphone.R
import com.talnemex.utils.ScreenDialogsHolder
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Asks a screen's user for their PIN, for an action that the server guards with it: the screen
 * shows the PIN input while [setState] gives it one, once its view is attached ([viewAttached]).
 * [onWrongPin] is called when the server refused the PIN entered.
 */
class PinCodeValidationHelper(
    private val viewAttached: ReceiveChannel<Boolean>,
    private val setState: (State?) -> Unit,
    private val onWrongPin: () -> Unit
) {
    /** The PIN input to show: [onResult] takes the PIN entered, or null when the user gave up. */
    class State(val onResult: (String?) -> Unit)

    private var attached = false

    /** Asks for the PIN; null when the user gave up. */
    suspend fun requestPin(): String? {
        while (true) attached = viewAttached.tryReceive().getOrNull() ?: break
        while (!attached) attached = viewAttached.receive()
        return suspendCancellableCoroutine { continuation ->
            continuation.invokeOnCancellation { setState(null) }
            setState(State { pin ->
                setState(null)
                continuation.resume(pin)
            })
        }
    }

    /** The server refused the PIN entered. */
    fun wrongPin() = onWrongPin()
}

/** Shows a purchase screen's overlay: the PIN input, else the alert, else none. */
fun ScreenDialogsHolder.showOverlay(pin: PinCodeValidationHelper.State?, dialog: AlertDialogState?) = when {
    pin != null -> {
        var entered: String? = null
        showAlertOnce(pin, { pin.onResult(entered) }) {
            val input = EditText(context).apply {
                id = R.id.pinInput
                inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            }
            setTitle(R.string.enter_pin)
            setView(input)
            setPositiveButton(R.string.ok) { _, _ -> entered = input.text.toString() }
            setNegativeButton(R.string.cancel, null)
        }
    }
    dialog != null -> showAlertByState(dialog)
    else -> hide()
}
