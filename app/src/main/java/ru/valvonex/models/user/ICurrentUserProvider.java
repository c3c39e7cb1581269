/*
 * Reports whether the active profile belongs to a child.
 */
package ru.valvonex.models.user;

public interface ICurrentUserProvider {
    boolean isActiveProfileChild();
}
