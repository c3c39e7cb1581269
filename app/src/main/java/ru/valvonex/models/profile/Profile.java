/*
 * Extends User with a current flag, a kind and a nick, and reports whether the profile is the
 * master one by comparing its id to master_uid.
 */
package ru.valvonex.models.profile;

import ru.valvonex.models.user.User;
import ru.valvonex.processor.Value;

public final class Profile extends User {
    private static final String CURRENT = "current";
    private static final String KIND = "kind";
    private static final String NICK = "nick";

    @Value(jsonKey = CURRENT) public boolean current;
    @Value(fieldIsEnum = true, jsonKey = KIND) public ProfileType kind;
    @Value(jsonKey = NICK) public String nick;

    public boolean isMaster() {
        return id == master_uid;
    }
}
