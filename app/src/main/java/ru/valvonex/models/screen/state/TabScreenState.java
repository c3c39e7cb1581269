/*
 * Screen state for a tab that carries only its title.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.processor.Value;

public class TabScreenState extends ScreenState {

    @Value public String title;
}
