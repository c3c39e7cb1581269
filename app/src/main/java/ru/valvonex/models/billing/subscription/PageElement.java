/*
 * One element of a subscription page: its element kind, its text kind and its text.
 */
package ru.valvonex.models.billing.subscription;

import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;

public class PageElement extends BaseValue {
    @Value
    public ElementType element_type;
    @Value
    public TextType text_type;
    @Value
    public String text;
}
