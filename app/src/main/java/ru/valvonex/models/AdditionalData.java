/*
 * Mapped model holding media files, a duration and a title, plus BaseValue's copyIndex.
 */
package ru.valvonex.models;

import ru.valvonex.models.files.MediaFile;
import ru.valvonex.processor.Value;

public class AdditionalData extends BaseValue {
    @Value
    public MediaFile[] files;
    @Value
    public int duration;
    @Value
    public String title;
}
