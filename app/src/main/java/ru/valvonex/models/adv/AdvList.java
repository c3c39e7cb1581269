/*
 * A block type with its list of ads; EMPTY_ADVS offers a shared zero-length array.
 */
package ru.valvonex.models.adv;

import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;

public class AdvList extends BaseValue {
    @Value
    public Adv[] advs;
    @Value
    public AdvBlockType blockType;

    public static final Adv[] EMPTY_ADVS = new Adv[0];
}
