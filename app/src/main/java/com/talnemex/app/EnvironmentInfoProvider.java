/*
 * Supplies environment details for logs by handing each value to a device, application-info or
 * content-authority helper, with the application instance as context where one is needed; the
 * methods hold no state and can be called in any order.
 */
package com.talnemex.app;

import com.talnemex.api.util.Device;
import com.talnemex.libapplication.common.ApplicationInfoHelper;
import com.talnemex.libdeviceutils.DeviceIdUtils;
import com.talnemex.libmediaplayercommon.ContentAuthority;
import com.talnemex.utils.log.IEnvironmentInfoProvider;

public class EnvironmentInfoProvider implements IEnvironmentInfoProvider {

    @Override
    public String getVersionName() {
        return ApplicationInfoHelper.getVersionNameFull(TvApplication.Companion.getInstance());
    }

    @Override
    public String getCoreVersionName() {
        return ApplicationInfoHelper.getCoreVersionName(TvApplication.Companion.getInstance());
    }

    @Override
    public String getDeviceName() {
        return DeviceIdUtils.getDevice(TvApplication.Companion.getInstance());
    }

    @Override
    public String getDeviceId() {
        return DeviceIdUtils.getDeviceId(TvApplication.Companion.getInstance());
    }

    @Override
    public String getContentAuthoritySystemId() {
        return ContentAuthority.getInstance().getSystemId();
    }

    @Override
    public String getDeviceBrand() {
        return DeviceIdUtils.getDeviceBrand();
    }

    @Override
    public String getReferrer() {
        return Device.Companion.getReferrer();
    }

    @Override
    public String getBillingInfo() {
        // Billing details are not supplied, and an empty string is returned rather than null.
        return "";
    }
}
