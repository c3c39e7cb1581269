/*
 * One mapped flag, enabled, nested in DeviceSettings as exoPlayerSettings.
 */
package ru.valvonex.models;

import ru.valvonex.processor.Value;

public class ExoPlayerSettings extends BaseValue {
    @Value
    public boolean enabled;
}
