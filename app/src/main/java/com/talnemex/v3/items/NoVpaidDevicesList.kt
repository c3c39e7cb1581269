package com.talnemex.v3.items

/** Whether this device is one that can't play VPAID ads. */
data class NoVpaidDevicesList(val isNoVpaidDevice: Boolean)
