package ru.valvonex.models;

import java.util.HashMap;
import java.util.Map;

/** The banks and payment systems that cards name, by key. */
public class BankCatalog {
    public final Map<String, BankInfo> Banks = new HashMap<>();
    public final Map<String, PaymentSystemType> PaymentSystems = new HashMap<>();

    public BankInfo getBankInfo(String bankKey) {
        return Banks.get(bankKey);
    }

    public PaymentSystemType getPaymentSystemType(String key) {
        return PaymentSystems.get(key);
    }
}
