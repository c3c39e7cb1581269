/*
 * Content page state: a page id, a loading flag and the block states shown on the page.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.processor.Value;

/*
 * Состояние страниц контента.
 */
public final class PagesScreenState extends ScreenState{

    @Value
    public int pageId;

    @Value
    public boolean isLoading;

    @Value
    public BlockState[] blocks;
}
