/*
 * A BaseValue subtype that declares no fields or methods of its own.
 */
package ru.valvonex.models.files;

import ru.valvonex.models.BaseValue;

public class ContentFile extends BaseValue {
}
