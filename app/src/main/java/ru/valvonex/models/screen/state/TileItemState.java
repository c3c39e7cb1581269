/*
 * A tile with a title, an icon resource id and an id derived from the title.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.processor.Value;
import ru.valvonex.utils.ObjectUtils;

public class TileItemState extends ScreenState {

    @Value public String title;
    @Value public int iconRes;
    @Value public int uniqueId;

    public TileItemState() {
    }

    /**
     * uniqueId is computed from title only here, so changing title later does not update it; the
     * empty constructor leaves it 0.
     */
    public TileItemState(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
        this.uniqueId = ObjectUtils.hashCode(this.title);
    }
}
