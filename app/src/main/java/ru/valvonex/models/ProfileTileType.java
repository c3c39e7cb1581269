/*
 * Profile tile kinds. Each token is the constant's name, and the default is the first constant,
 * PURCHASES.
 */
package ru.valvonex.models;

import ru.valvonex.mapping.value.TokenizedEnum;

public enum ProfileTileType implements TokenizedEnum<ProfileTileType> {
    PURCHASES,
    DOWNLOADS,
    WATCH_LATER,
    HISTORY,
    PAYMENT_METHODS,
    LOGIN_BY_CODE,
    SETTINGS,
    HELP,
    ABOUT,
    DEVELOPER;

    @Override
    public String getToken() {
        return name();
    }

    @Override
    public ProfileTileType getDefault() {
        return ProfileTileType.values()[0];
    }
}
