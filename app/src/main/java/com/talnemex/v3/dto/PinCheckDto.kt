package com.talnemex.v3.dto

/** Whether a PIN was the user's. */
class PinCheckDto(val valid: Boolean)
