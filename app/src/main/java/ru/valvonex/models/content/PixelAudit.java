/*
 * A titled link, with both the title and the link mapped as strings.
 */
package ru.valvonex.models.content;

import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;

public class PixelAudit extends BaseValue {
    @Value
    public String title;
    @Value
    public String link;
}
