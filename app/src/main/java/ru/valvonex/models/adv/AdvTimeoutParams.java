package ru.valvonex.models.adv;

import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;

public class AdvTimeoutParams extends BaseValue {
    @Value
    public int number_of_attempts;
    @Value
    public int player_next_adv_request_delay;
    @Value
    public int adv_wait_time;
    @Value
    public int adv_request_wait_time;
    /** How long (ms) an ad may take to show before it is given up. */
    @Value
    public int adv_show_wait_time;

    /** The times when the version info gives none. */
    public static final AdvTimeoutParams DEFAULT = new AdvTimeoutParams();

    static {
        DEFAULT.number_of_attempts = 3;
        DEFAULT.adv_wait_time = 15_000;
        DEFAULT.adv_request_wait_time = 5_000;
        DEFAULT.adv_show_wait_time = 30_000;
    }
}
