package ru.valvonex.appcore.entity;

/** The server's time, where the device's clock isn't to be trusted (licences' expiry). */
public interface ServerTimeProvider {
    long getServerTime();
}
