package com.talnemex.v3.items

import com.talnemex.v3.dto.NetworkInfoDto

/** What the server serves to the network the app calls from. */
data class NetworkInfoItem(val catchupAvailable: Boolean) {
    companion object {
        fun fromDto(dto: NetworkInfoDto) = NetworkInfoItem(dto.catchup_available == true)
    }
}
