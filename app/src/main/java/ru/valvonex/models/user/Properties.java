/*
 * Holds the user's boolean account flags: personalization, buyer status, trial availability and
 * two agreement flags. Each is a BaseValue field tagged with @Value under the JSON key named by
 * its private constant.
 */
package ru.valvonex.models.user;

import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;

public final class Properties extends BaseValue {
    /**
     * Every flag starts as false until it is assigned.
     */
    @Value(jsonKey = PERSONALIZABLE) public boolean is_personalizable = false;
    @Value(jsonKey = IS_BUYER) public boolean is_buyer = false;

    @Value(jsonKey = IS_TRIAL_AVAILABLE) public boolean is_trial_available = false;
    @Value(jsonKey = AGREED_MTS_TVCHANNELS) public boolean agreed_mts_tv_channels = false;
    @Value(jsonKey = AGREED_GDPR) public boolean agreed_gdpr = false;

    private static final String PERSONALIZABLE = "is_personalizable";
    private static final String IS_BUYER = "is_buyer";
    private static final String IS_TRIAL_AVAILABLE = "is_trial_available";
    private static final String AGREED_MTS_TVCHANNELS = "agreed_mts_tvchannels";
    private static final String AGREED_GDPR = "agreed_gdpr";
}
