package ru.valvonex.auth;

import ru.valvonex.models.user.User;
import ru.valvonex.tools.PreferencesManager;

/** Reads the users kept in an older form of the preferences, for the host that still has them. */
public interface UserReaderForOldModel {
    User tryReadIviUser(PreferencesManager preferences);

    User tryReadVerimatrixUser(PreferencesManager preferences);
}
