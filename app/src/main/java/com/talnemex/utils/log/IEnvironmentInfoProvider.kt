package com.talnemex.utils.log

/** The app's and the device's details that logs and reports carry. */
interface IEnvironmentInfoProvider {
    fun getVersionName(): String
    fun getCoreVersionName(): String
    fun getDeviceName(): String
    fun getDeviceId(): String
    fun getContentAuthoritySystemId(): String
    fun getDeviceBrand(): String
    fun getReferrer(): String
    fun getBillingInfo(): String
}
