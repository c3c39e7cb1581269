/*
 * Holds a person's two images under their JSON keys, and Person.getAvatar prefers imagePortrait
 * over image.
 */
package ru.valvonex.models.content;

import ru.valvonex.processor.Value;

public class PersonImages {

    private static final String ORIGINAL = "0x0";

    private static final String PORTRAIT = "298x357";

    @Value(jsonKey = ORIGINAL)
    public Image image;

    @Value(jsonKey = PORTRAIT)
    public Image imagePortrait;
}
