/*
 * A BaseValue subtype that declares no fields or methods itself.
 */
package ru.valvonex.models.notificationscontrol;

import ru.valvonex.models.BaseValue;

public class NotificationsControlData extends BaseValue {
}
