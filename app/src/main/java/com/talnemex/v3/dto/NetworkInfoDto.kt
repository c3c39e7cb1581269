package com.talnemex.v3.dto

/** What the server serves to the network the app calls from. */
class NetworkInfoDto(val catchup_available: Boolean?)
