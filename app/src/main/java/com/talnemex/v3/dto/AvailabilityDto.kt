package com.talnemex.v3.dto

/** Whether the service is available where the app is. */
class AvailabilityDto(val available: Boolean)
