package ru.valvonex.models.user;

/** A user of the video service, with the same fields. */
public class VerimatrixUser extends User {
}
