/*
 * Holds a balance text and a loading flag; loading() marks the same instance as loading and
 * returns it for chaining.
 */
package ru.valvonex.models.screen.state;

import ru.valvonex.processor.Value;

/*
 * Состояние блока "BalanceView"
 */
public class BalanceState extends ScreenState {

    @Value
    public String balance;
    @Value
    public boolean isLoading;

    public BalanceState() {
    }

    /**
     * Building with a balance always clears loading.
     */
    public BalanceState(String balance) {
        this.balance = balance;
        this.isLoading = false;
    }

    public BalanceState loading() {
        this.isLoading = true;
        return this;
    }
}
