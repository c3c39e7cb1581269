package ru.valvonex.models.adv;

import ru.valvonex.models.BaseValue;

/** An ad campaign of the version info. */
public class AdvCampaign extends BaseValue {
    /** Nothing limits a campaign here, so each is suitable. */
    public boolean checkSuitable() {
        return true;
    }
}
