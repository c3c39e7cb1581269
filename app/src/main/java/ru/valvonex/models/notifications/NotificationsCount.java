/*
 * Declares no fields or methods; everything comes from BaseValue.
 */
package ru.valvonex.models.notifications;

import ru.valvonex.models.BaseValue;

public class NotificationsCount extends BaseValue {
}
