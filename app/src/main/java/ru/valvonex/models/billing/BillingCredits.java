/*
 * Billing credits value that declares no members and relies entirely on BaseValue.
 */
package ru.valvonex.models.billing;

import ru.valvonex.models.BaseValue;

public class BillingCredits extends BaseValue {
}
