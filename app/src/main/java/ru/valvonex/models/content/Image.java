/*
 * An image given by its path, either built empty or constructed directly from a path.
 */
package ru.valvonex.models.content;

import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;

public class Image extends BaseValue {
    @Value
    public String path;

    public Image() {
    }

    public Image(String path) {
        this.path = path;
    }
}
