/*
 * Carries an icon and the text for an iconed text item, given either as resource ids or as plain
 * strings. Each constructor fills one of these combinations and leaves the other fields at their
 * defaults.
 */
package ru.valvonex.models.uikit;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import ru.valvonex.processor.Value;

public class IconedTextInitData {
    /**
     * A value of -1 means the resource id is not set. The string constructors leave titleRes and
     * extraRes at -1, and the no-argument constructor leaves all three at -1.
     */
    @Value @DrawableRes public int iconRes = -1;
    @Value @StringRes public int titleRes = -1;
    @Value @StringRes public int extraRes = -1;
    @Value public String title;
    @Value public String extra;

    public IconedTextInitData(@DrawableRes final int iconRes, @StringRes final int titleRes) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
    }

    public IconedTextInitData(@DrawableRes final int iconRes, @StringRes final int titleRes, @StringRes final int extraRes) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.extraRes = extraRes;
    }

    public IconedTextInitData() { }

    public IconedTextInitData(final @DrawableRes int iconRes, final String title) {
       this.iconRes = iconRes;
       this.title = title;
    }
    public IconedTextInitData(final @DrawableRes int iconRes, final String title, final String extra) {
        this.iconRes = iconRes;
        this.title = title;
        this.extra = extra;
    }

    @Override
    public String toString() {
        // Appends the two strings to Object's default class-and-hash text; the resource ids are
        // not printed.
        return super.toString() + " title = " + title + " extra = " + extra;
    }
}
