package ru.valvonex.player.model;

import ru.valvonex.models.BaseValue;
import ru.valvonex.models.VersionInfo;
import ru.valvonex.processor.Value;

/** What the player knows of the app: its versions, device and version info. */
public class AppData extends BaseValue {
    @Value
    public VersionInfo versionInfo;
    @Value
    public int appVersion;
    @Value
    public int baseAppVersion;
    @Value
    public String deviceId;
    @Value
    public int castSubsite;
    @Value
    public int castAppVersion;
}
