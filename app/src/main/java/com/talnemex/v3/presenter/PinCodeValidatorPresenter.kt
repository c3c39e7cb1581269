package com.talnemex.v3.presenter

import com.talnemex.api.ApiUser
import com.talnemex.api.TokenAuthenticator
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.contract.PinCodeValidator

/**
 * Lets an action run only after the user entered their parental PIN, which the server checks;
 * a wrong PIN asks again.
 */
class PinCodeValidatorPresenter(private val api: ApiUser = ApiUser()) : MvpPresenter<PinCodeValidator.View>() {

    fun validatePin(onValid: () -> Unit) = askPin(false, onValid)

    /** Asks for the PIN when a user is signed in (a PIN is theirs); without one the action runs at once. */
    fun validatePinIfRequiredForSecurity(onValid: () -> Unit) {
        if (TokenAuthenticator.getInstance().isUserAuthorized) validatePin(onValid) else onValid()
    }

    private fun askPin(wrongPin: Boolean, onValid: () -> Unit): Unit = doWhenViewReady {
        view?.showPinInput(wrongPin) { pin ->
            runWhileViewAttached(api.checkPin(pin).toTask { valid ->
                if (valid) {
                    view?.hidePinInput()
                    onValid()
                } else {
                    askPin(true, onValid)
                }
            })
        }
    }
}
