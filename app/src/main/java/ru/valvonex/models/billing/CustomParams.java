package ru.valvonex.models.billing;

import ru.valvonex.models.BaseValue;
import ru.valvonex.models.MapContainer;

/** The free parameters of a purchase, with its signature among them. */
public class CustomParams extends MapContainer {
    public String getSign() {
        return Params.get("sign");
    }

    public static class Params extends BaseValue {
    }
}
