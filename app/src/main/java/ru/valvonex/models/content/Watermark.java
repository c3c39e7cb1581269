/*
 * A watermark given as an array of MediaFile entries, mapped as a value.
 */
package ru.valvonex.models.content;

import ru.valvonex.models.BaseValue;
import ru.valvonex.models.files.MediaFile;
import ru.valvonex.processor.Value;

public class Watermark extends BaseValue {
    @Value
    public MediaFile[] files;
}
