/*
 * Base for list section items. Hashing and ordering come from id alone, while viewType tells item
 * kinds apart.
 */
package ru.valvonex.models.screen.state;

import androidx.annotation.NonNull;

import ru.valvonex.processor.Value;

public class SectionItemScreenState extends ScreenState implements Comparable<SectionItemScreenState> {

    @Value public int id;
    @Value public int viewType;

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public int compareTo(@NonNull SectionItemScreenState o) {
        return id - o.id;
    }

    @NonNull
    @Override
    public String toString() {
        // Uses the runtime subclass name, so a PromoItemState with id 7 and viewType 2 prints
        // PromoItemState_id:7_viewType:2.
        return getClass().getSimpleName()+"_"+"id:" + id + "_viewType:" + viewType;
    }
}
