/*
 * Title, subtitle and filter visibility of the genre header.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.processor.Value;

/*
 * Состояние блока фильтра "GenreHeader"
 */
public class GenresHeaderState extends ScreenState {

    @Value
    public String title;

    @Value
    public String subtitle;

    @Value
    public boolean filterVisible;

}
