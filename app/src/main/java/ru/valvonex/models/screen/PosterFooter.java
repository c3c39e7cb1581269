/*
 * Pairs a title with a style resource id; style starts at -1, so a footer made with the
 * no-argument constructor holds -1 rather than 0.
 */
package ru.valvonex.models.screen;

import androidx.annotation.StyleRes;

import ru.valvonex.processor.Value;

public class PosterFooter {

    @Value
    public String title;

    @Value
    @StyleRes
    public int style = -1;

    public PosterFooter() {
    }

    public PosterFooter(final String title, @StyleRes final int style) {
        this.title = title;
        this.style = style;
    }
}
