package ru.valvonex.models.billing;

import ru.valvonex.models.content.ContentPaidType;

/** What a purchase or an option to buy tells about itself. */
public interface IPurchaseItem {
    ContentPaidType getPaidType();

    ObjectType getObjectType();

    ProductQuality getQuality();

    String getReadablePrice();

    String getCurrency();

    boolean hasActivePaymentOptions(PsMethod psMethod);

    boolean isPreorder();

    boolean isTrial();
}
