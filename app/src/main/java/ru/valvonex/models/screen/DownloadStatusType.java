/*
 * Plain holder of a drawable icon id, a style id and two flags, pending and progress; all fields
 * are public and marked @Value, and it has no logic.
 */
package ru.valvonex.models.screen;

import androidx.annotation.DrawableRes;
import androidx.annotation.StyleRes;

import ru.valvonex.processor.Value;

public class DownloadStatusType {

    @Value
    @DrawableRes
    public int icon;

    @Value
    public boolean isPending;

    @Value
    public boolean isProgress;

    @Value
    @StyleRes
    public int style;
}
