/*
 * A mapped uhdEnabled flag together with the nested ExoPlayerSettings model.
 */
package ru.valvonex.models;

import ru.valvonex.processor.Value;

public class DeviceSettings extends BaseValue {
    @Value
    public boolean uhdEnabled;
    @Value
    public ExoPlayerSettings exoPlayerSettings;
}
