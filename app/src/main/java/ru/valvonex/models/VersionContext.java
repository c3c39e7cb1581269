package ru.valvonex.models;

import ru.valvonex.processor.Value;

/** The version info and the whoami answer kept for one app version. */
public class VersionContext extends BaseValue {
    @Value
    public VersionInfo VersionInfo;
    @Value
    public WhoAmI WhoAmI;
}
