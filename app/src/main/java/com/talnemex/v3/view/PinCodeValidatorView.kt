/*
 * Shows the PIN dialog as a DialogFragment under a fixed tag and finds it by that tag to close it.
 * The presenter's callback is kept only in the fragment's fields, so it is lost when the fragment
 * is recreated.
 */
package com.talnemex.v3.view

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.R
import com.talnemex.v3.contract.PinCodeValidator

/** Asks for the parental PIN in a dialog. */
class PinCodeValidatorView(private val fragmentManager: FragmentManager) :
    MvpView<Any>(), PinCodeValidator.View {

    override fun showPinInput(wrongPin: Boolean, onPinEntered: (String) -> Unit) {
        // Any dialog already shown under the tag is dismissed first, so a wrong-PIN retry replaces
        // the old dialog instead of stacking a second one.
        hidePinInput()
        PinInputDialog().also {
            // Both fields are set before show, because onCreateDialog reads them when the dialog
            // is built.
            it.wrongPin = wrongPin
            it.onPinEntered = onPinEntered
        }.show(fragmentManager, TAG)
    }

    override fun hidePinInput() {
        (fragmentManager.findFragmentByTag(TAG) as? DialogFragment)?.dismissAllowingStateLoss()
    }

    /** The PIN dialog; it closes when recreated, since the action it guards is not kept. */
    class PinInputDialog : DialogFragment() {
        var wrongPin = false
        var onPinEntered: ((String) -> Unit)? = null

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // A recreated fragment has lost its callback, since the fields are not saved, so it
            // dismisses itself; a dialog is still built because this method must return one.
            if (onPinEntered == null) dismissAllowingStateLoss()
            val input = EditText(requireContext()).apply {
                id = R.id.pinInput
                // Digits only, masked as they are typed.
                inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            }
            // OK passes the text as typed, even when empty, to the presenter's check. Cancel only
            // closes the dialog and never calls onPinEntered.
            return AlertDialog.Builder(requireContext())
                .setTitle(R.string.enter_pin)
                .setMessage(if (wrongPin) getString(R.string.wrong_pin) else null)
                .setView(input)
                .setPositiveButton(R.string.ok) { _, _ -> onPinEntered?.invoke(input.text.toString()) }
                .setNegativeButton(R.string.cancel, null)
                .create()
        }
    }

    companion object {
        private const val TAG = "pin_input"
    }
}
