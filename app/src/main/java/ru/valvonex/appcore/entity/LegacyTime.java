package ru.valvonex.appcore.entity;

/** The device's clock, where the models take the current time. */
public final class LegacyTime {
    private LegacyTime() {
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
