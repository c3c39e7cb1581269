package ru.valvonex.player.cast;

/** A device that plays content sent to it (a cast receiver). */
public class RemoteDevice {
    public final String Id;
    public final String Name;

    public RemoteDevice(String id, String name) {
        Id = id;
        Name = name;
    }
}
