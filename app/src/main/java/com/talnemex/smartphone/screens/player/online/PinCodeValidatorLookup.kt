/*
 * Gets a player screen view's PIN validator view from its pinInputView property.
 */
package com.talnemex.smartphone.screens.player.online

import com.talnemex.v3.contract.PinCodeValidator

val pinCodeValidatorLookup: (OnlinePlayerScreen.View) -> PinCodeValidator.View = OnlinePlayerScreen.View::pinInputView
